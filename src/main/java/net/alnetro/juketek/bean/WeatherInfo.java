package net.alnetro.juketek.bean;

import java.util.ArrayList;

/**
 * Weather for one city as MaintenanceApi.getWeather fills it from /weather/get.
 */
public class WeatherInfo {

	public String currentCity;
	public String date;
	public String pm25;
	public ArrayList<DayWeather> weather_data;

	/**
	 * Pulls the live temperature out of a day text such as "周四 02月05日 (实时：8℃)", giving "8";
	 * empty when the text has none.
	 */
	public String subTemperatureCur(String text) {
		if (text == null) {
			return "";
		}
		// The full-width colon, not ':', comes before the live temperature, and ℃ is searched only
		// after it.
		int begin = text.indexOf("：");
		int end = text.indexOf("℃", begin + 1);
		if (begin < 0 || end < 0) {
			return "";
		}
		return text.substring(begin + 1, end).trim();
	}

	/**
	 * Callers supply the bounds; out-of-range bounds or null text throw.
	 */
	public String subTemperature(String text, int begin, int end) {
		return text.substring(begin, end);
	}

	public static class DayWeather {
		public String week;
		public String date;
		public String weather;
		public String dayWeather;
		public String dayPictureUrl;
		public String nightPictureUrl;
		public String temperature;
	}
}
