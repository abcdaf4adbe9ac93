// Stand-in for the LK map SDK's LinePropertyInfo, the line properties the native engine returns.
package com.lk.mapsdk.map.platform.overlay;

public class LinePropertyInfo {
}
