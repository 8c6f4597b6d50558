/*
 * Fetches forecast XML through a CacheManager and parses it with SAX into a WeatherForecast, with
 * or without polling. Both public load methods pass to the private loadForecast with a doPoll
 * flag. It raises the loading flag, asks the cache for the document, parses it with
 * WeatherXMLParserHandler and clears the flag again. clearCache evicts every cached entry through
 * the same manager.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.exception.WeatherForecastServiceException;
import com.zalsavo.link.model.weather.WeatherForecast;
import com.zalsavo.link.weather.CacheManager;
import com.zalsavo.link.weather.WeatherXMLParserHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WeatherForecastService extends DEFAService implements
    IWeatherForecastService {
    /**
     * Read by isLoading. It is set at the start of loadForecast and cleared when fetching yields no
     * document or in the finally around parsing.
     */
    public boolean loading;
    /**
     * May be null at construction; loadForecast then fails with IllegalStateException before any
     * fetch.
     */
    public final CacheManager cacheManager;

    public WeatherForecastService(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    public void clearCache() {
        this.cacheManager.evictAll();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public WeatherForecast loadForecast(String weatherUrl)
        throws WeatherForecastServiceException {

        return this.loadForecast(weatherUrl, false);
    }

    @Override
    public WeatherForecast loadForecastPollingAsync(String weatherUrl)
        throws WeatherForecastServiceException {

        return this.loadForecast(weatherUrl, true);
    }

    private WeatherForecast loadForecast(String weatherUrl, boolean doPoll)
        throws WeatherForecastServiceException {
        if (cacheManager == null) {
            throw new IllegalStateException("Cache manager not set");
        }
        loading = true;
        String xml = null;
        try {
            // doPoll is passed through unchanged: false from loadForecast and true from
            // loadForecastPollingAsync.
            xml = cacheManager.get(weatherUrl, doPoll);
        } catch (IOException e) {
            throw new WeatherForecastServiceException(e);
        } finally {
            // Clears the flag when the fetch threw or the cache returned no document, since in
            // those cases the parsing finally below may not run.
            if (xml == null) {
                loading = false;
            }
        }
        WeatherXMLParserHandler weatherHandler =
            new WeatherXMLParserHandler();
        // A new factory and parser are built on every call, so no parser state is shared between
        // loads.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp;
        try {
            sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities from the downloaded document
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // Reader does not know these features; keep its defaults
            }
            xr.setContentHandler(weatherHandler);
            xr.parse(new InputSource(new StringReader(xml)));
            // The handler's result is read only after parse returns, once the whole document has
            // been processed.
            return weatherHandler.getWeatherData();
        } catch (IOException e) {
            throw new WeatherForecastServiceException(e);
        } catch (SAXException e) {
            throw new WeatherForecastServiceException(e);
        } catch (ParserConfigurationException e) {
            throw new WeatherForecastServiceException(e);
        } finally {
            // Runs on both success and failure, so isLoading returns false once parsing ends.
            loading = false;
        }
    }
}
