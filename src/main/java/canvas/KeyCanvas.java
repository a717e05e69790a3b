/*
 * A full-screen GameCanvas that normalises device key codes. Soft, back and fire keys can be
 * configured through application properties, and mapKeyCode turns them into the fixed codes -6,
 * -7, -8 and 8. getGameAction adds a keypad layout in which digits act as directions and game
 * buttons, deferring to the platform for other codes. The defaults apply until loadKeyCodes is
 * called.
 */
package canvas;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class KeyCanvas extends GameCanvas {

    private boolean defaultKeys;
    private int leftSoftKey;
    private int rightSoftKey;
    private int fireKey;
    private int backKey;

    public KeyCanvas() {
        // false keeps key events delivered to the key-event callbacks. The defaults -6, -7, 8 and
        // -8 match the fixed codes that mapKeyCode returns.
        super(false);
        defaultKeys = true;
        leftSoftKey = -6;
        rightSoftKey = -7;
        fireKey = 8;
        backKey = -8;
        setFullScreenMode(true);
    }

    public final void loadKeyCodes(MIDlet midlet) {
        // Each property is read independently. The fire default is the Canvas FIRE constant, whose
        // value is 8.
        leftSoftKey = readKeyCode("X-Left-SoftKey", -6, midlet);
        rightSoftKey = readKeyCode("X-Right-SoftKey", -7, midlet);
        fireKey = readKeyCode("X-Fire-Key", FIRE, midlet);
        backKey = readKeyCode("X-Back-Key", -8, midlet);
    }

    private int readKeyCode(String propertyName, int defaultValue, MIDlet midlet) {
        // A missing property or text that does not parse as an int gives the default. Surrounding
        // whitespace is trimmed first, so " -21 " yields -21.
        String value = midlet.getAppProperty(propertyName);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        try {
            return Integer.parseInt(value);
        } catch (Exception exception) {
            return defaultValue;
        }
    }

    // Maps the configured soft, back and fire keys to fixed codes; other keys pass through or become game actions.
    protected final int mapKeyCode(int keyCode) {
            // The order matters: if two configured codes are equal, the first test wins, checking
            // left soft, then right soft, then back, then fire.
            if (keyCode == leftSoftKey) {
                return -6;
            }
            if (keyCode == rightSoftKey) {
                return -7;
            }
            if (keyCode == backKey) {
                return -8;
            }
            if (keyCode == fireKey) {
                return 8;
            }
            switch (keyCode) {
                case UP:
                case LEFT:
                case RIGHT:
                case DOWN:
                case FIRE:
                case KEY_POUND:
                case KEY_STAR:
                case KEY_NUM0:
                case KEY_NUM1:
                case KEY_NUM2:
                case KEY_NUM3:
                case KEY_NUM4:
                case KEY_NUM5:
                case KEY_NUM6:
                case KEY_NUM7:
                case KEY_NUM8:
                case KEY_NUM9:
                    return keyCode;
                default:
                    // The platform throws IllegalArgumentException for codes it does not know,
                    // which is reported as 0.
                    try {
                        keyCode = super.getGameAction(keyCode);
                    } catch (IllegalArgumentException exception) {
                        return 0;
                    }
                    return keyCode;
            }
    }

    public final int getGameAction(int keyCode) {
        // The fixed codes and action values pass through unchanged. Digits follow a keypad layout:
        // 2/4/6/8 are UP, LEFT, RIGHT and DOWN, 5 is FIRE, 1/3/7/9 are GAME_A to GAME_D, and 0
        // gives 0.
        switch (keyCode) {
            case -8:
            case -7:
            case -6:
            case UP:
            case LEFT:
            case RIGHT:
            case DOWN:
            case FIRE:
            case KEY_POUND:
            case KEY_STAR:
                return keyCode;
            case KEY_NUM0:
                return 0;
            case KEY_NUM1:
                return GAME_A;
            case KEY_NUM2:
                return UP;
            case KEY_NUM3:
                return GAME_B;
            case KEY_NUM4:
                return LEFT;
            case KEY_NUM5:
                return FIRE;
            case KEY_NUM6:
                return RIGHT;
            case KEY_NUM7:
                return GAME_C;
            case KEY_NUM8:
                return DOWN;
            case KEY_NUM9:
                return GAME_D;
            default:
                try {
                    keyCode = super.getGameAction(keyCode);
                } catch (IllegalArgumentException exception) {
                    return 0;
                }
                return keyCode;
        }
    }

    public final int getScreenWidth() {
        return getWidth();
    }

    public final int getScreenHeight() {
        return getHeight();
    }
}
