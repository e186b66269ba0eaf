/*
 * Declares one method that maps an integer position to an object.
 */
package com.synnapps.carouselview.DynamicViewPager;

public interface ObjectAtPositionInterface {
    Object getObjectAtPosition(int position);
}
