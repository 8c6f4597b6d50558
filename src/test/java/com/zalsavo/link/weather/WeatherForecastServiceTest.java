/*
 * Tests WeatherForecastService against synthetic weatherdata XML feeds built by time and feed. The
 * tests cover parsing of place, link and days; a file-backed cache that serves until its expiry
 * and is read again by a new service; and a polling load that tries again after a failed HTTP
 * fetch. Feeds are written to a JUnit temporary folder and loaded through file: URIs, except in
 * the polling test, which serves one from a JDK HttpServer on a free localhost port. Each test
 * builds its own CacheManager over memory or file storage, with an expiry in seconds.
 */
package com.zalsavo.link.weather;

import com.zalsavo.link.exception.WeatherForecastServiceException;
import com.zalsavo.link.model.weather.Day;
import com.zalsavo.link.model.weather.WeatherForecast;
import com.zalsavo.link.services.WeatherForecastService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class WeatherForecastServiceTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so feed files and cache
     * directories never carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds one time element spanning hour period to hour period+1. The hour is written as "T0"
     * plus the number, so only periods 0 to 8 give two-digit hours; for example, period 3 gives
     * T03:00:00 to T04:00:00.
     */
    static String time(String day, int period, int symbol, String var, int temp) {
        return "<time from=\"" + day + "T0" + period + ":00:00\" to=\"" + day + "T0" + (period + 1) + ":00:00\" period=\"" + period + "\">"
                + "<symbol number=\"" + symbol + "\" var=\"" + var + "\"/><windDirection deg=\"90.0\" code=\"E\"/>"
                + "<windSpeed mps=\"3.5\"/><temperature unit=\"celsius\" value=\"" + temp + "\"/></time>\n";
    }

    /**
     * Builds a whole feed with the place in the location name and in the credit link URL, then
     * seven time elements over three dates. Only firstTemp varies between calls, so a test can
     * tell which write of the file a loaded forecast came from.
     */
    static String feed(String place, int firstTemp) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<weatherdata><location><name>")
                .append(place).append("</name></location><credit><link text=\"t\" url=\"http://feed.test/").append(place)
                .append("\"/></credit><forecast><tabular>\n");
        // The first date holds only periods 2 and 3: a partial day that still ends with period 3.
        x.append(time("2026-12-17", 2, 3, "mf/03d", firstTemp)).append(time("2026-12-17", 3, 4, "04", -2));
        // Periods 0 to 3 of the second date, each with a temperature equal to its period number.
        for (int p = 0; p < 4; p++) x.append(time("2026-12-18", p, 9, "09", p));
        x.append(time("2026-12-19", 0, 1, "01n", 5)); // no period 3 follows: not a whole day
        return x.append("</tabular></forecast></weatherdata>\n").toString();
    }

    @Test
    public void parsesDaysClosedByPeriodThree() throws Exception {
        File f = tmp.newFile("feed.xml");
        Files.write(f.toPath(), feed("Bergen", -7).getBytes(StandardCharsets.UTF_8));
        // Uses in-memory storage with an 1800-second expiry, fetching the feed through its file:
        // URI.
        WeatherForecast w = new WeatherForecastService(new CacheManager(new MemoryCacheStorage(), 1800)).loadForecast(f.toURI().toString());
        assertEquals("Bergen", w.getPlaceName());
        assertEquals("http://feed.test/Bergen", w.getWebUrl());
        // There are two days, 2026-12-17 (periods 2 and 3) and 2026-12-18 (periods 0 to 3); the
        // lone period 0 of 2026-12-19 is dropped.
        assertEquals(2, w.getDays().size());
        Day today = w.getDays().get(0);
        assertEquals(2, today.getPeriods().size());
        assertEquals(-7, today.getPeriods().get(0).getTemperature());
        // The var "mf/03d" comes back with its slash replaced by an underscore.
        assertEquals("mf_03d", today.getPeriods().get(0).getImageName());
        assertEquals(4, w.getDays().get(1).getPeriods().size());
        assertEquals(Integer.valueOf(3), w.getDays().get(1).getPeriods().get(3).getPeriod());
    }

    @Test
    public void fileCacheServesUntilExpiryAndRecoversFromFailedFetch() throws Exception {
        // The feed file is not written yet, so the first load has nothing to fetch and must throw.
        File f = new File(tmp.getRoot(), "feed.xml"), dir = new File(tmp.getRoot(), "weather");
        String url = f.toURI().toString();
        WeatherForecastService service = new WeatherForecastService(new CacheManager(new FileCacheStorage(dir), 1800));
        try {
            service.loadForecast(url);
            fail("no feed yet");
        } catch (WeatherForecastServiceException expected) {
        }
        Files.write(f.toPath(), feed("Oslo", 1).getBytes(StandardCharsets.UTF_8));
        assertEquals(1, service.loadForecast(url).getDays().get(0).getPeriods().get(0).getTemperature()); // not stuck "loading"
        Files.write(f.toPath(), feed("Oslo", 2).getBytes(StandardCharsets.UTF_8));
        assertEquals(1, service.loadForecast(url).getDays().get(0).getPeriods().get(0).getTemperature()); // from the cache
        String[] files = dir.list();
        assertEquals(1, files.length);
        // The cache file name is this prefix, then the URL digest, then a further dash-separated
        // part.
        assertEquals(true, files[0].startsWith("cached_weather_data-" + CacheManager.calculateYrUrlDigest(url) + "-"));
        // a new service over the same directory (next start) reads the file; once it is older than the expiry it fetches again
        assertEquals(1, new WeatherForecastService(new CacheManager(new FileCacheStorage(dir), 1800)).loadForecast(url).getDays().get(0).getPeriods().get(0).getTemperature());
        FileCacheStorage storage = new FileCacheStorage(dir);
        storage.evictAll();
        // The entry time is in seconds. Now minus 1801 is one second past the 1800-second expiry,
        // so the next load must skip the cached temperature 9 and fetch the file again, which now
        // holds 2.
        storage.put(CacheManager.calculateYrUrlDigest(url), new CacheEntry(feed("Oslo", 9), (int) (System.currentTimeMillis() / 1000) - 1801));
        assertEquals(2, new WeatherForecastService(new CacheManager(storage, 1800)).loadForecast(url).getDays().get(0).getPeriods().get(0).getTemperature());
        // The new fetch replaces the stale entry instead of adding a second file.
        assertEquals(1, dir.list().length);
        assertNull(storage.get("unknown"));
    }

    @Test
    public void pollingLoadFetchesAgainAfterAFailedFetch() throws Exception {
        int port;
        // Binding port 0 yields a free port; the socket is closed at once so the HttpServer can
        // bind that port later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "http://localhost:" + port + "/feed.xml";
        // a one-second expiry, so the failed fetch is kept for a second only
        WeatherForecastService service = new WeatherForecastService(new CacheManager(new FileCacheStorage(new File(tmp.getRoot(), "weather")), 1));
        try {
            // The test expects NotReadyYetException on this first call, before any forecast is
            // cached.
            service.loadForecastPollingAsync(url);
            fail("the first polling load only starts the fetch");
        } catch (NotReadyYetException expected) {
        }
        Thread.sleep(1000); // that fetch finds no server
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = feed("Oslo", 3).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Polls for up to ten seconds. Not-ready and failure exceptions are both retried every
            // 50 ms, because once the one-second expiry has passed the service should fetch again,
            // and the new fetch now reaches the server.
            long end = System.currentTimeMillis() + 10000;
            WeatherForecast w = null;
            while (w == null) {
                assertTrue("still not ready", System.currentTimeMillis() < end);
                try {
                    w = service.loadForecastPollingAsync(url);
                } catch (NotReadyYetException | WeatherForecastServiceException e) {
                    Thread.sleep(50);
                }
            }
            assertEquals(3, w.getDays().get(0).getPeriods().get(0).getTemperature());
        } finally {
            // Stopping with no delay frees the port even when an assertion above failed.
            server.stop(0);
        }
    }
}
