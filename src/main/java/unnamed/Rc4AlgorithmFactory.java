/*
 * Picks the ByteCopier: NativeRc4Algorithm when App.isNotTelevision() is true, otherwise
 * Rc4Cipher.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.rdplib.NativeRc4Algorithm;

public final class Rc4AlgorithmFactory
{
    public static ByteCopier createRc4Algorithm() {
        if (App.isNotTelevision())
            return new NativeRc4Algorithm();
        else
            return new Rc4Cipher();
    }
}
