/* Stand-in for AMap's polygon: only its type is used. */
package com.amap.api.maps.model;

public class Polygon {
}
