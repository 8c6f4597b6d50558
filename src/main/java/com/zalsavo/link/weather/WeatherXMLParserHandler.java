package com.zalsavo.link.weather;

import com.zalsavo.link.model.weather.Day;
import com.zalsavo.link.model.weather.Period;
import com.zalsavo.link.model.weather.WeatherForecast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a WeatherForecast from the yr.no forecast XML.
 * The periods of the tabular section are grouped into days; a day is closed
 * after its period "3".
 */
public class WeatherXMLParserHandler extends DefaultHandler {
	// Periods collected for the current day
	public ArrayList<Period> periodsList = new ArrayList<Period>();

	// Final list
	public ArrayList<Day> daysList = new ArrayList<Day>();

	// WeatherForecast object
	public XmlWeatherForecast weatherForecast;

	// Period currently being parsed
	public XmlPeriodData periodData;

	// Used as temporary storage for characters found in DefaultHandler
	public String xmlValue = null;

	// Set when the current period is the last one of a day
	public boolean lastDaysPeriod = false;

	// Inside the tabular element
	public boolean tabular;

	// Inside a credit element
	public boolean inCredit;

	// Inside a location element
	public boolean inLocation;

	/** Collects the character data of the current element. */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Chunks since the last start tag are joined. endElement reads them for name elements.
		try {
			String chunk = new String(ch, start, length);
			xmlValue = xmlValue == null ? chunk : xmlValue + chunk;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Stores to periodsList and daysList the data preparing it for exportation
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Every time element inside tabular ends one period. Periods after the last period 3 never
		// go into a Day.
		if (qName.equals("time") || localName.equals("time")) {
			if (tabular) {
				periodsList.add(periodData);

				if (lastDaysPeriod) {
					lastDaysPeriod = false;
					daysList.add(new Day(periodsList));
					// The next day gets a fresh list rather than this one being cleared, because
					// the Day was built from this list.
					periodsList = new ArrayList<Period>();
				}
			}
		} else if (qName.equals("name") || localName.equals("name")) {
			// weatherForecast must already exist here. It is created at the start tag of name
			// inside location.
			weatherForecast.setPlaceName(xmlValue);
		} else if (qName.equals("location") || localName.equals("location")) {
			inLocation = false;
		} else if (qName.equals("forecast") || localName.equals("forecast")) {
			// The day list reaches the forecast only at the end of forecast. Until then
			// getWeatherData returns a forecast without days.
			weatherForecast.setDaysList(daysList);
		} else if (qName.equals("tabular") || localName.equals("tabular")) {
			tabular = false;
		} else if (qName.equals("credit") || localName.equals("credit")) {
			inCredit = false;
		}

	}

	// Returns final output of the parser
	public WeatherForecast getWeatherData() {
		return weatherForecast;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		xmlValue = null;

		// Identify tabular start tag
		if (qName.equals("tabular") || localName.equals("tabular")) {
			tabular = true;
		}

		// Identify location start tag
		if (qName.equals("location") || localName.equals("location")) {
			inLocation = true;
		}

		// Identify credit start tag
		if (qName.equals("credit") || qName.equals("credit")) {
			inCredit = true;
		}

		// Get link webpage information
		if (qName.equals("link") || qName.equals("link")) {
			if (inCredit) {
				String url = attributes.getValue("url");
				weatherForecast.setWebUrl(url);
			}
		}

		// The forecast's days are set when its end tag is reached
		if (inLocation) {
			if (qName.equals("name") || localName.equals("name")) {
				// Replaces any forecast built so far. location/name must come before credit/link,
				// or the web URL is lost.
				weatherForecast = new XmlWeatherForecast();
			}
		}

		if (tabular) {
			if (qName.equals("time") || localName.equals("time")) {
				periodData = new XmlPeriodData();

				String from = attributes.getValue("from");
				String to = attributes.getValue("to");
				String period = attributes.getValue("period");

				try {
					periodData.setFrom(from);
					periodData.setTo(to);
				} catch (ParseException e) {
					throw new SAXException(e);
				}
				periodData.setPeriod(period);

				// Every time element inside tabular needs a period attribute. Period 3 marks the
				// last period of a day.
				if (period.equals("3"))
					lastDaysPeriod = true;
			}

			else if (qName.equals("symbol") || localName.equals("symbol")) {
				String number = attributes.getValue("number");
				String var = attributes.getValue("var");
				periodData.setSymbolNumber(number);
				periodData.setSymbolVar(var);
			}

			else if (qName.equals("windDirection")) {
				String deg = attributes.getValue("deg");
				String code = attributes.getValue("code");
				periodData.setWindDirectionDeg(deg);
				periodData.setWindDirectionCode(code);
			} else if (qName.equals("windSpeed")) {
				String mps = attributes.getValue("mps");
				periodData.setWindSpeed(mps);
			}

			else if (qName.equals("temperature") || localName.equals("temperature")) {
				String unit = attributes.getValue("unit");
				String value = attributes.getValue("value");
				periodData.setTemperatureUnit(unit);
				periodData.setTemperature(value);
			}
		}
	}

	/** Period filled from the attributes of a time element and its children. */
	public class XmlPeriodData extends Period {
		/**
		 * No time zone field, so values are read in the JVM default time zone.
		 */
		public final String datePattern = "yyyy-MM-dd'T'HH:mm:ss";

		private Date parseTimestamp(String timestamp) throws ParseException {
			SimpleDateFormat formatter = new SimpleDateFormat(datePattern, Locale.ENGLISH);
			Calendar cal = new GregorianCalendar();
			cal.setTime(formatter.parse(timestamp));
			return cal.getTime();
		}

		private void setFrom(String from) throws ParseException {
			this.from = parseTimestamp(from);
		}

		private void setPeriod(String period) {
			this.period = Integer.parseInt(period);
		}

		private void setSymbolNumber(String symbolNumber) {
			// Numeric attributes are parsed directly. A missing or non-numeric value throws and
			// aborts the parse.
			this.symbolNumber = Integer.parseInt(symbolNumber);
		}

		private void setSymbolVar(String symbolVar) {
			if (symbolVar != null) {
				// Slashes are turned into underscores for the image name, so "a/b" becomes "a_b".
				// A null var leaves imageName unchanged.
				this.imageName = symbolVar.replace('/', '_');
			}
			this.symbolVar = symbolVar;
		}

		private void setTemperature(String temperature) {
			this.temperature = Integer.parseInt(temperature);
		}

		private void setTemperatureUnit(String temperatureUnit) {
			this.temperatureUnit = temperatureUnit;
		}

		private void setTo(String to) throws ParseException {
			this.to = parseTimestamp(to);
		}

		private void setWindDirectionCode(String windDirectionCode) {
			this.windDirectionCode = windDirectionCode;
		}

		private void setWindDirectionDeg(String windDirectionDeg) {
			this.windDirectionDeg = Double.parseDouble(windDirectionDeg);
		}

		private void setWindSpeed(String windSpeed) {
			this.windSpeed = Double.parseDouble(windSpeed);
		}

		@Override
		public String getSymbolVar() {
			return symbolVar;
		}
	}

	public class XmlWeatherForecast extends WeatherForecast {
		private XmlWeatherForecast() {
		}

		private void setDaysList(List<Day> daysList) {
			this.days = daysList;
		}

		private void setPlaceName(String placeName) {
			this.placeName = placeName;
		}

		private void setWebUrl(String webUrl) {
			this.webUrl = webUrl;
		}
	}
}
