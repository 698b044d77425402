package com.dorvarex.lanvivan.basesdk.hiido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.yy.hiidostatis.api.HiidoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import lanvivan.AppTestRunner;
import tv.athena.auth.api.AuthModel;
import tv.athena.auth.api.AuthState;

/** Analytics events and the login state they carry; ExtendProperty's rules. */
@RunWith(AppTestRunner.class)
public class HiidoReportTest {

    @Test
    public void eventsGoOutWithTheirValuesInOrderForTheSignedOutUser() {
        // No sign-in service is set: signed out, uid 0, an invalid account.
        assertFalse(AuthModel.isLogin());
        assertEquals(AuthState.NOTLOGIN, AuthModel.getLoginStatus());
        assertFalse(AuthModel.getCurrentAccount().isValid());

        HiidoReporter.INSTANCE.reportShareResult(3, 1, 404, "no app", 2);
        List<HiidoSDK.Event> events = HiidoSDK.instance().getEvents();
        HiidoSDK.Event event = events.get(events.size() - 1);
        assertEquals(0L, event.uid);
        assertEquals("20006", event.eventId);
        assertEquals("0002", event.label);
        assertEquals("key1,3,key2,1,key3,404,key4,no app,key5,2", event.content);
    }

    @Test
    public void extendPropertyKeepsFirstPlacesAndLimitsItsSize() {
        ExtendProperty property = new ExtendProperty();
        assertNull(property.getConnectedPropertys());
        property.putString("b", "1");
        property.putString("a", "2");
        property.putString("b", "3");
        property.putString("", "dropped");
        assertEquals("b,3,a,2", property.getConnectedPropertys());

        for (int i = 0; i < 40; i++) {
            property.putDouble("d" + i, i);
        }
        assertEquals(30, property.size());
        property.putString("late", "kept");
        assertEquals(31, property.copy().size());
    }
}
