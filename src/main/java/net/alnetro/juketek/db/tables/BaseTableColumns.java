/*
 * Base for column-name holders, where public static String constants name table columns.
 */
package net.alnetro.juketek.db.tables;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 数据库表字段对应类
 */
public class BaseTableColumns implements Serializable {
	private static final long serialVersionUID = -1575121601692665715L;
	
	public static final String _ID = "_id";
	
	/**
	 * 将类中的各个公有静态成员所对应的value保存到一个数组里
	 * @param clazz 类
	 * @return 数组，出错时为null
	 */
	@SuppressWarnings("rawtypes")
	public static String[] listColumns(Class clazz) {
		String[] columns = null;
		try {
			Object obj = clazz.newInstance();
			// getFields returns public fields including inherited ones, so _ID is in every
			// subclass's list while the private serialVersionUID is not. The order of the fields
			// is unspecified.
			Field[] fields = clazz.getFields();
			columns = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				// Static fields ignore obj. A non-String public field makes the cast throw, and
				// the catch then returns null.
				columns[i] = (String)fields[i].get(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			columns = null;
		}
		return columns;
	}
}
