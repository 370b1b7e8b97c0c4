// Stand-in for the map SDK's cloud search result: no search service here, so it holds nothing.
package com.baidu.mapapi.cloud;

public class CloudSearchResult {
}
