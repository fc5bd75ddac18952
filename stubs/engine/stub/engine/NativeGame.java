/*
 * Stands in for the game's native library (engine and game logic), which is not rebuilt here.
 * Robolectric shadows implement the Java layer's native methods; each call is printed and kept in
 * order in `received`, so tests and the start example can read what reached the game.
 */
package stub.engine;

import com.fenvabex.cpp.JniHelper;
import com.fenvabex.utils.ff.FFUtilsGoogle;
import com.fenvabex.utils.ff.FacebookHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import wj.utils.WJUtils;

public class NativeGame {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    static void record(String line) {
        System.out.println(line);
        received.add(line);
    }

    @Implements(WJUtils.class)
    public static class ShadowWJUtils {
        @Implementation
        protected static void cppcallback(int tag, String value, int action) {
            record("cppcallback action=" + action + " tag=" + tag + " value=" + value);
        }

        @Implementation
        protected static String javaActionRetString(int action, String param) {
            return null;
        }
    }

    @Implements(FFUtilsGoogle.class)
    public static class ShadowFFUtilsGoogle {
        @Implementation
        protected static void iapCppCallback(int success, String products, int eventType) {
            record("iapCppCallback success=" + success + " eventType=" + eventType + " value=" + products);
        }
    }

    @Implements(FacebookHelper.class)
    public static class ShadowFacebookHelper {
        @Implementation
        protected static void facebookCppCallback(int status, String info, int eventCode) {
            record("facebookCppCallback status=" + status + " eventCode=" + eventCode + " value=" + info);
        }
    }

    @Implements(JniHelper.class)
    public static class ShadowJniHelper {
        @Implementation
        protected static void dowanloadSuccess(String data) {
            record("dowanloadSuccess value=" + data);
        }

        @Implementation
        protected static void dowanloadProgress(String progress) {
            record("dowanloadProgress value=" + progress);
        }

        @Implementation
        protected static void dowanloadFailed(String error) {
            record("dowanloadFailed value=" + error);
        }
    }
}
