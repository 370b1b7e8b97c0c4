// Stand-in for the map SDK's "my location" layer data; the layer is not drawn here.
package com.baidu.mapapi.map;

public class MyLocationData {
}
