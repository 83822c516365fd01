/*
 * Base type for tables that turn a code point into a key press, plus a static registry holding one
 * instance per layout id. The static initializer creates each listed layout once and stores it
 * under its getLayoutId value. getLayout then looks up by id, and getAllLayouts lists the stored
 * instances. Subclasses supply the id, a name and the two send methods.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class KeyboardLayout implements Serializable {
    /**
     * Raw HashMap keyed by boxed Integer ids. Only the static block fills it, so it holds at most
     * 22 entries, and a put with an id already present replaces the earlier layout.
     */
    private static Map layoutsById = new HashMap();

    static {
        KeyboardLayout layout = new UnicodeKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new ArabicLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new CanadianFrenchLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new CanadianMultilingualLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new CzechKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new DanishKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new DutchLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new FinnishLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new FrenchLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new GermanKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new HebrewKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new ItalianKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new JapaneseKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new KoreanKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new NorwegianKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new PortugueseBrazilianKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new RussianKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new SpanishKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new SwedishKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new TurkishQKeyboardLayout();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new KeyboardLayoutUk();
        layoutsById.put(layout.getLayoutId(), layout);
        layout = new KeyboardLayoutUs();
        layoutsById.put(layout.getLayoutId(), layout);
    }

    /**
     * Returns a new array on each call, holding the shared registered instances in HashMap
     * iteration order rather than registration order.
     */
    public static KeyboardLayout[] getAllLayouts() {
        return (KeyboardLayout[]) layoutsById.values().toArray(new KeyboardLayout[0]);
    }

    // Unknown ids fall back to a fresh US layout
    public static KeyboardLayout getLayout(final int id) {
        // The int id is autoboxed, so it matches the Integer keys stored by the static block.
        KeyboardLayout layout = (KeyboardLayout) layoutsById.get(id);
        if (layout == null) {
            // The fallback object is not stored, so each miss returns a different instance, which
            // is also distinct from the registered US layout.
            layout = new KeyboardLayoutUs();
        }
        return layout;
    }

    public int getId() {
        return this.getLayoutId();
    }

    public abstract int getLayoutId();

    /**
     * Implementations in this package return true after sending one key, or false, sending
     * nothing, when the code point has no entry.
     */
    public abstract boolean sendKeyChar(RdpKeyboard keyboard, int keyChar, boolean sessionTerminate) throws RdplibException, InterruptedException;

    public abstract boolean sendShiftedKeyChar(RdpKeyboard keyboard, int keyChar, boolean sessionTerminate) throws RdplibException, InterruptedException;

    public abstract String getLayoutName();
}
