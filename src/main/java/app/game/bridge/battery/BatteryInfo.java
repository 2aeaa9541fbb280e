package app.game.bridge.battery;

/**
 * Battery state handed to native code: the level in percent and a status code.
 */
public class BatteryInfo {
    public byte level;
    public int status;
}
