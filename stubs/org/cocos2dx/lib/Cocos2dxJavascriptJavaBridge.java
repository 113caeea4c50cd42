/*
 * Stand-in for the Cocos engine's JS bridge: evalString hands the script to the console, which
 * prints it unless the host puts another in its place.
 */
package org.cocos2dx.lib;

import java.util.function.Consumer;

public class Cocos2dxJavascriptJavaBridge {
    public static volatile Consumer<String> console = System.out::println;

    public static int evalString(String script) {
        console.accept(script);
        return 1;
    }
}
