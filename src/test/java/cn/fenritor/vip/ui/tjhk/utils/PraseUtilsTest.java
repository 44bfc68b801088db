/*
 * Checks PraseUtils.parseJson in two forms. One returns the parsed object and falls back to sts
 * "-1" with an error text on bad input. The other reports through PraseJsonImp as success, request
 * error or parse error.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PraseUtilsTest {

    /**
     * Local response type; isSuccess is true only for sts "1", which matches the replies that
     * reach requestSuccess below.
     */
    public static class Res {
        public String sts;
        public String ert;

        public boolean isSuccess() {
            return "1".equals(sts);
        }
    }

    @Test
    public void parsesResponsesAndFallsBackOnErrors() {
        // Both a "Res"-wrapped body and a bare one give the object's fields.
        assertEquals("1", PraseUtils.parseJson("{\"Res\":{\"sts\":\"1\"}}", Res.class).sts);
        assertEquals("2", PraseUtils.parseJson("{\"sts\":\"2\"}", Res.class).sts);
        Res broken = PraseUtils.parseJson("{\"res\":", Res.class);
        assertEquals("-1", broken.sts);
        assertEquals("服务器返回数据异常！", broken.ert);
    }

    @Test
    public void callbackFormTellsSuccessFailureAndParseErrors() {
        List<String> calls = new ArrayList<>();
        PraseUtils.PraseJsonImp<Res> result = new PraseUtils.PraseJsonImp<Res>() {
            public void parseError(String msg) { calls.add("parse"); }
            public void requestSuccess(Res r) { calls.add("ok " + r.sts); }
            public void requestError(Res r) { calls.add("error " + r.sts); }
        };
        PraseUtils.parseJson("{\"res\":{\"sts\":\"1\"}}", Res.class, result);
        PraseUtils.parseJson("{\"res\":{\"sts\":\"0\"}}", Res.class, result);
        // The callback form needs the "res" wrapper: a bare body is a parse error, and so is a
        // target of Object, which lacks these fields.
        PraseUtils.parseJson("{\"sts\":\"1\"}", Res.class, result);
        PraseUtils.parseJson("{\"res\":{\"sts\":\"1\"}}", (Class) Object.class, (PraseUtils.PraseJsonImp) result);
        assertEquals(List.of("ok 1", "error 0", "parse", "parse"), calls);
    }
}
