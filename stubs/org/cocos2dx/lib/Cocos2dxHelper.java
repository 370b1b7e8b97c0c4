// Stand-in for the cocos2d-x engine's helper: only the writable files folder that the engine
// sets when its activity starts.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static String sFileDirectory;
}
