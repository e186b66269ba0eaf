// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.core.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Filters and paging of a list request, kept as the query parameters that the request sends:
 * "field[in]=a,b", "limit", "skip", "sort_desc=field".
 */
public class QBRequestGetBuilder {

    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

    public QBRequestGetBuilder in(String field, Object... values) {
        StringBuilder joined = new StringBuilder();
        for (Object value : values) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(value);
        }
        parameters.put(field + "[in]", joined.toString());
        return this;
    }

    public QBRequestGetBuilder setLimit(int limit) {
        parameters.put("limit", Integer.toString(limit));
        return this;
    }

    public QBRequestGetBuilder setSkip(int skip) {
        parameters.put("skip", Integer.toString(skip));
        return this;
    }

    public QBRequestGetBuilder sortDesc(String field) {
        parameters.remove("sort_asc");
        parameters.put("sort_desc", field);
        return this;
    }

    protected void putParameter(String name, String value) {
        parameters.put(name, value);
    }

    public Map<String, String> getParameters() {
        return new LinkedHashMap<>(parameters);
    }
}
