/*
 * Declares no fields, so Gson keeps nothing from JSON mapped to it.
 */
package org.ralretor.volngo.dev.Models;

public class ScNgoSettingsDisplayModel {
}
