package com.ralrerio.shop;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import mall.MallServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The app's session against the server stand-in: the token kept and sent, and 1003/1006 clearing the user. */
public class SessionTest extends AppTest {

    private static int call(Runnable request, AtomicReference<String> answer) {
        answer.set(null);
        request.run();
        waitFor("answer", () -> answer.get() != null);
        return JSON.parseObject(answer.get()).getIntValue("code");
    }

    @Test
    public void tokenIsKeptAndSentAndARefusedSessionClearsTheUser() {
        login(MallServer.USER);
        String first = Token.getToken();
        assertFalse(Token.getToken().isEmpty());
        assertEquals(MallServer.USER, UserData.getUserData().getLoginUserCode());

        AtomicReference<String> answer = new AtomicReference<>();
        Http.OnHttpListener listener = new Http.OnHttpListener() {
            public void onSuccess(String result) { answer.set(result); }
            public void onFailure(int errorCode, String errorMsg) { answer.set("{\"code\":" + errorCode + "}"); }
        };
        // the stored token goes out in the "tokens" header: an authenticated call succeeds
        assertEquals(1001, call(() -> MartRequest.shoppingCartNum(listener), answer));
        assertTrue(UserData.isLogin());

        // a second login elsewhere replaces the session: the old token answers 1006 and the user is cleared
        login(MallServer.USER);
        assertNotEquals(first, Token.getToken());
        Token.setToken(first);
        assertEquals(1006, call(() -> MartRequest.shoppingCartNum(listener), answer));
        assertFalse(UserData.isLogin());

        // an unknown token: 1003, the user is cleared too
        login(MallServer.USER);
        Token.setToken("no-such-token");
        assertEquals(1003, call(() -> MartRequest.shoppingCartNum(listener), answer));
        assertFalse(UserData.isLogin());

        // an answer that is no JSON (a page) reaches the caller as a failure
        assertEquals(-3, call(() -> Http.get("http://shop.example/view/agreement.html", null, listener), answer));
    }
}
