package app.game.bridge.web;

/**
 * The object exposed to the page as "Android".
 */
public class JavaScriptBridge {
}
