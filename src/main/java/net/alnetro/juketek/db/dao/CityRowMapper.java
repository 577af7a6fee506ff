/*
 * Turns each raw result row into a City by position: columns 0 and 2 are parsed as integers and
 * columns 1, 3 and 4 are kept as strings. The table's column order must therefore match City's
 * constructor, and a non-numeric id throws NumberFormatException.
 */
package net.alnetro.juketek.db.dao;

import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;

import net.alnetro.juketek.bean.City;

final class CityRowMapper implements RawRowMapper {
	final CityDao cityDao;
	
	CityRowMapper(CityDao cityDao) {
		this.cityDao = cityDao;
	}

	@Override
	public Object mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
		City city = new City(Integer.parseInt(resultColumns[0]),
				resultColumns[1], Integer.parseInt(resultColumns[2]),
				resultColumns[3], resultColumns[4]);
		return city;
	}
}
