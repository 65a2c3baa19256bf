package com.nearme.sync.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nearme.sync.ContactsTestCase;
import com.nearme.sync.common.handler.FeedbackHandler;
import com.nearme.sync.common.handler.UserInfoHandler;
import com.nearme.sync.common.model.BasicResult;
import com.nearme.sync.common.model.RequestFailedEntity;
import com.nearme.sync.common.model.UserEntity;
import com.nearme.sync.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FeedbackAndUserInfoTest extends ContactsTestCase {

    private final List<Object> answers = new ArrayList<Object>();
    /**
     * Keeps msg.obj whatever the message's what code is, so success and failure answers land in
     * the same list in arrival order.
     */
    private final Handler answer = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.add(msg.obj);
        }
    };

    @Test
    public void feedbackReachesTheCloud() {
        new FeedbackHandler(context, answer, answer).feedback("Great app");
        assertTrue(Host.idleUntil(() -> !answers.isEmpty(), 5000));
        assertEquals(0, ((BasicResult) answers.get(0)).getResult());
        assertEquals(Arrays.asList("Great app"), host.cloud.feedback(Host.TOKEN));
    }

    @Test
    public void feedbackWithoutNetworkFailsOnce() {
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        new FeedbackHandler(context, answer, answer).feedback("Great app");
        assertTrue(Host.idleUntil(() -> !answers.isEmpty(), 5000));
        // The condition never holds, so this idles the full 300 ms and gives a second answer time
        // to arrive before the size is checked.
        Host.idleUntil(() -> false, 300);
        assertEquals(1, answers.size());
        assertEquals(RequestFailedEntity.class, answers.get(0).getClass());
    }

    @Test
    public void userInfoBringsTheUsersName() {
        new UserInfoHandler(context, answer, answer).getInfo();
        assertTrue(Host.idleUntil(() -> !answers.isEmpty(), 5000));
        // The cloud's userinfo reply carries the user's name, which the handler hands back as a
        // UserEntity.
        assertEquals(Host.USER, ((UserEntity) answers.get(0)).getUsername());
    }
}
