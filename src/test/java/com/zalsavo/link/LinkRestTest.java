/*
 * Exercises the REST side of the Link client: login and session state, the unit list and the unit
 * class UnitFactory picks, alias and zone updates, place search and weather forecasts, alerts,
 * recipient groups and push tokens, and how error answers map to exceptions. Most tests write
 * through one service call and then read back with a second load or fetch, so a change counts only
 * once the server returns it. The server and the logged-in client come from LinkTestBase, which
 * sets them up again before each test.
 */
package com.zalsavo.link;

import static org.junit.Assert.*;

import com.zalsavo.link.client.AuthenticationClient;
import com.zalsavo.link.client.AutomaticReauthenticationClient;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.enums.ApplicationType;
import com.zalsavo.link.enums.RoleAuthority;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.RecipientServiceException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.model.Alert;
import com.zalsavo.link.model.ErrorResponse;
import com.zalsavo.link.model.LoginResponse;
import com.zalsavo.link.model.RecipientGroup;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.weather.Day;
import com.zalsavo.link.model.weather.Period;
import com.zalsavo.link.model.weather.Place;
import com.zalsavo.link.model.weather.WeatherForecast;
import com.zalsavo.link.services.IAlertService;
import com.zalsavo.link.services.IRecipientsService;
import com.zalsavo.link.services.UserService;
import com.zalsavo.link.unit.PB1Unit;
import com.zalsavo.link.unit.SwitchyUnit;
import com.zalsavo.link.unit.Unit;
import com.zalsavo.link.unit.UnitFactory;

import java.util.List;

import org.junit.Test;

public class LinkRestTest extends LinkTestBase {

    @Test
    public void loginGivesSessionAndRolesWrongPasswordGives401() throws Exception {
        AuthenticationClient c = new AutomaticReauthenticationClient(server.getBaseUrl(), "2.1.0", server.getUser(), server.getPassword());
        LoginResponse r = c.login();
        // A successful login leaves the client with a session; the failed login below must leave
        // none.
        assertTrue(c.hasValidSession());
        assertEquals(List.of(RoleAuthority.ROLE_CUSTOMER), r.getRoles());
        assertNotNull(r.getTimestamp());
        AuthenticationClient wrong = new AutomaticReauthenticationClient(server.getBaseUrl(), "2.1.0", server.getUser(), "guess");
        try {
            wrong.login();
            fail();
        } catch (HttpStatusException e) {
            // Wrong credentials surface as HttpStatusException carrying the raw status, not as a
            // typed error body.
            assertEquals(401, (int) e.getHttpStatusCode());
        }
        assertFalse(wrong.hasValidSession());
    }

    @Test
    public void unitsLoadFetchAndAliasUpdate() throws Exception {
        List<UnitInfo> infos = new UserService(client).loadUnits();
        // The server fixes the order: PB1 first, then two Switchy-family types.
        assertEquals(3, infos.size());
        assertEquals(ApplicationType.DEFA_PB1, infos.get(0).getApplicationType());
        assertEquals(ApplicationType.DefaLinkSwitchy, infos.get(1).getApplicationType());
        assertEquals(ApplicationType.DefaLinkSmartBase, infos.get(2).getApplicationType());
        UnitFactory f = new UnitFactory();
        assertTrue(f.createUnit(client, infos.get(0), cacheDir.getRoot()) instanceof PB1Unit);
        // The factory also maps the SmartBase application type to SwitchyUnit; the DefaLinkSwitchy
        // entry at index 1 is not built here.
        assertTrue(f.createUnit(client, infos.get(2), cacheDir.getRoot()) instanceof SwitchyUnit);
        Unit pb1 = f.createUnit(client, infos.get(0), cacheDir.getRoot());
        UnitInfo fetched = pb1.getUnitService().fetchUnitInfoById();
        assertEquals("PB1-000417", fetched.getSerialNumber());
        assertEquals(2, fetched.getUnreadAlerts());
        pb1.getUnitService().updateAlias("Family car");
        // updateAlias changes the held UnitInfo at once, and the fetch on the next line shows that
        // the server stored the alias as well.
        assertEquals("Family car", pb1.getUnitService().getUnitInfo().getAlias());
        assertEquals("Family car", pb1.getUnitService().fetchUnitInfoById().getAlias());
        SwitchyUnit sw = unit(server.getSwitchyUnitId());
        sw.getUnitService().updateZoneAliasAndEnabled(1, "Kitchen", false);
        UnitInfo swInfo = sw.getUnitService().fetchUnitInfoById();
        // Zones are looked up by list index, so index 1 here must be the zone that was updated
        // with 1.
        assertEquals("Kitchen", swInfo.getZones().get(1).getAlias());
        assertFalse(swInfo.getZones().get(1).getEnabled());
    }

    @Test
    public void placeSearchAndForecastLoad() throws Exception {
        SwitchyUnit sw = unit(server.getSwitchyUnitId());
        // Searches with offset 0 and at most 100 results; two places match "Ham" and Hamar comes
        // first.
        List<Place> places = sw.getUnitService().searchForPlace("Ham", 0, 100);
        assertEquals(2, places.size());
        Place hamar = places.get(0);
        assertEquals("Hamar", hamar.getName());
        sw.getUnitService().updateLocationAndWeatherUrl(hamar);
        assertEquals(hamar.getUrl(), sw.getUnitService().fetchUnitInfoById().getWeatherUrl());
        WeatherForecast forecast = sw.getWeatherForecastService().loadForecast(hamar.getUrl());
        assertEquals("Hamar", forecast.getPlaceName());
        assertNotNull(forecast.getWebUrl());
        List<Day> days = forecast.getDays();
        assertTrue(days.size() >= 3);
        // The first day is skipped, and every later day must hold exactly four periods.
        for (Day day : days.subList(1, days.size())) {
            assertEquals(4, day.getPeriods().size());
            for (int i = 0; i < 4; i++) {
                Period p = day.getPeriods().get(i);
                assertEquals(Integer.valueOf(i), p.getPeriod());
                // Each period spans six hours: 6 * 3600_000 = 21,600,000 ms lie between from and
                // to.
                assertEquals(p.getFrom().getTime() + 6 * 3600_000L, p.getTo().getTime());
                assertNotNull(p.getSymbolNumber());
                // A plausibility range that catches a scaling mistake, such as a value still in
                // tenths of a degree.
                assertTrue(p.getTemperature() > -60 && p.getTemperature() < 50);
            }
        }
    }

    @Test
    public void alertsLoadMarkReadDelete() throws Exception {
        PB1Unit pb1 = unit(server.getPb1UnitId());
        IAlertService alerts = pb1.getAlertService();
        List<Alert> list = alerts.loadAlerts();
        assertEquals(3, list.size());
        assertEquals("Low battery", list.get(0).headline);
        assertTrue(list.get(2).isEmergency());
        // Alerts come newest first.
        assertTrue(list.get(0).timestamp.getTime() > list.get(1).timestamp.getTime());
        alerts.markAllAsRead();
        assertTrue(alerts.loadAlerts().stream().allMatch(Alert::isRead));
        // Marking all alerts read also resets the unread count held in the unit info.
        assertEquals(0, pb1.getUnitService().fetchUnitInfoById().getUnreadAlerts());
        alerts.deleteAlert(list.get(1).id);
        assertEquals(2, alerts.loadAlerts().size());
        alerts.deleteAllAlerts();
        assertTrue(alerts.loadAlerts().isEmpty());
    }

    @Test
    public void recipientsAddUpdateDeleteAndPushToken() throws Exception {
        PB1Unit pb1 = unit(server.getPb1UnitId());
        IRecipientsService rs = pb1.getRecipientsService();
        assertEquals(1, rs.loadRecipients().size());
        // The group id is passed as null because the server assigns it; the new group is appended
        // after the one existing group.
        rs.saveRecipient(new RecipientGroup(null, "Neighbour", null, "+4791234567", true, false, null, "nb@example.test", false, true));
        RecipientGroup added = rs.loadRecipients().get(1);
        assertEquals("Neighbour", added.getGroupName());
        assertEquals("+4791234567", added.getSmsMobileNumber());
        assertTrue(added.isEmailGeneral());
        // The public fields are changed directly, and updateRecipient sends the whole group.
        added.groupName = "Next door";
        added.emailAddress = "door@example.test";
        rs.updateRecipient(added);
        RecipientGroup updated = rs.loadRecipients().get(1);
        // Updating keeps the group id, so the record was changed in place, not replaced.
        assertEquals(added.getGroupId(), updated.getGroupId());
        assertEquals("Next door", updated.getGroupName());
        assertEquals("door@example.test", updated.getEmailAddress());
        rs.deleteRecipient(updated);
        assertEquals(1, rs.loadRecipients().size());
        rs.updateFcmToken("udid-1", "token-abc");
        // The server stores the push token per device id under the PB1 unit.
        assertEquals("token-abc", server.getPushTokens(server.getPb1UnitId()).get("udid-1"));
    }

    @Test
    public void status400BodiesAndStatus403() throws Exception {
        // A plain AuthenticationClient with an unknown user, so the raw answers reach the test.
        AuthenticationClient stranger = new AuthenticationClient(server.getBaseUrl(), "2.1.0", "nobody@example.test", "x");
        // The first five failures give 401; the sixth login is refused with a typed error body
        // instead.
        for (int i = 0; i < 5; i++) try {
            stranger.login();
            fail();
        } catch (HttpStatusException e) {
            assertEquals(401, (int) e.getHttpStatusCode());
        }
        try {
            stranger.login();
            fail();
        } catch (ErrorResponseException e) {
            // getCode returns a number that must equal the ordinal of the matching ErrorCode
            // constant.
            assertEquals(ErrorResponse.ErrorCode.TooManyLoginAttempts.ordinal(), e.getErrorResponse().getCode());
        }
        PB1Unit pb1 = unit(server.getPb1UnitId());
        try {
            // A duplicate recipient surfaces as RecipientServiceException, while the empty alias
            // below surfaces as ErrorResponseException with a message.
            pb1.getRecipientsService().saveRecipient(new RecipientGroup(null, "Again", null, "+4790000001", true, true, null, null, false, false));
            fail();
        } catch (RecipientServiceException e) {
            assertTrue(e.getMessage().contains("already exists"));
        }
        try {
            pb1.getUnitService().updateAlias("");
            fail();
        } catch (ErrorResponseException e) {
            assertNotNull(e.getErrorResponse().getMessage());
        }
        // Once the server forgets every session, even the base's reauthenticating client gets
        // SessionExpiredException, unlike the cookie-expiry case in the next test.
        server.dropSessions();
        try {
            new UserService(client).loadUnits();
            fail();
        } catch (SessionExpiredException expected) {
        }
    }

    @Test
    public void expiredCookieLogsInAgainOnlyWithReauthenticatingClient() throws Exception {
        // Cookies live for one second; the 1100 ms sleep lets both clients' cookies expire before
        // they are used.
        server.setCookieMaxAge(1);
        AuthenticationClient plain = new AuthenticationClient(server.getBaseUrl(), "2.1.0", server.getUser(), server.getPassword());
        AuthenticationClient auto = new AutomaticReauthenticationClient(server.getBaseUrl(), "2.1.0", server.getUser(), server.getPassword());
        plain.login();
        auto.login();
        Thread.sleep(1100);
        // The reauthenticating client logs in again without the caller noticing and still sees all
        // three units.
        assertEquals(3, new UserService(auto).loadUnits().size());
        try {
            new UserService(plain).loadUnits();
            fail();
        } catch (SessionExpiredException expected) {
        }
    }
}
