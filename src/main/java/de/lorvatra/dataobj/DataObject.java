package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;
import de.lorvatra.util.HintContainer;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Active record over one table: a row buffer and a cursor. The getters read the row as it was read
 * from the table (or last written); the setters edit the worked-on row that save() writes. The
 * getWorkedOn... methods read the edited row. The record key is the column list of the first index
 * when it is unique, else the first attribute.
 */
public abstract class DataObject
{
	/** Every listener hears the changes of every data object and checks the entity name. */
	private static final List<DataChangeListener> listeners = new CopyOnWriteArrayList<DataChangeListener>();

	private final Connection connection;
	private IdManager idManager;
	private Statement queryStatement;
	private ResultSet resultSet;
	/** Keys are upper case column names, as the database reports them. */
	Map<String, Object> original = new LinkedHashMap<String, Object>();
	Map<String, Object> worked = new LinkedHashMap<String, Object>();
	/** 0 = new row not yet saved, 1 = row read from or written to the table. */
	private int mode;
	private boolean silentUpdate;
	private final List<DataObject> registered = new Vector<DataObject>();

	public DataObject(Connection connection)
	{
		this.connection = connection;
	}

	public DataObject(Connection connection, IdentifyTemplate template)
	{
		this(connection);
	}

	public DataObject(Connection connection, int identifyValue)
	{
		this(connection);
		load(identifyValue);
	}

	public DataObject(Connection connection, String identifyValue)
	{
		this(connection);
		load(identifyValue);
	}

	public DataObject(DataObjectConstructionDetails details)
	{
		this(details.getConnection());
		idManager = details.getIdManager();
	}

	public DataObject(DataObjectConstructionDetails details, int identifyValue)
	{
		this(details);
		load(identifyValue);
	}

	public abstract String getTableName();

	public abstract AbstractAttribute[] getAttributes();

	public abstract Index[] getIndices();

	public Connection getConnection()
	{
		return connection;
	}

	static String key(String column)
	{
		return column.trim().toUpperCase(Locale.ROOT);
	}

	/** The key columns: those of the first index if it is unique, else the first attribute. */
	public String[] getIdentifierColumns()
	{
		Index[] indices = getIndices();
		if (indices != null && indices.length > 0 && indices[0].isUnique())
		{
			IndexItem[] items = indices[0].getItems();
			String[] columns = new String[items.length];
			for (int i = 0; i < items.length; i++)
				columns[i] = items[i].getFieldName();
			return columns;
		}
		return new String[] { getAttributes()[0].getFieldName() };
	}

	private void log(String sql, Exception e)
	{
		Logger.getInstance().error(getClass(), (sql == null ? "" : sql + ": ") + e);
	}

	// ---------------------------------------------------------------- reading

	private void readRow(ResultSet rs) throws SQLException
	{
		original.clear();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++)
		{
			int type = md.getColumnType(i);
			Object value = type == Types.CLOB || type == Types.NCLOB ? rs.getString(i) : rs.getObject(i);
			// in a join the first column of a name wins
			original.putIfAbsent(key(md.getColumnLabel(i)), value);
		}
		worked = new LinkedHashMap<String, Object>(original);
		mode = 1;
	}

	private void clearRow()
	{
		original.clear();
		worked.clear();
		mode = 0;
	}

	/** The key columns are added to a field list that lacks them, so the rows stay identifiable. */
	private String withIdentifierColumns(String fields)
	{
		if (fields == null || fields.trim().length() == 0)
			return "*";
		if (fields.trim().equals("*") || fields.contains("(") || !getTableName().matches("\\w+"))
			return fields;
		Set<String> present = new HashSet<String>();
		for (String field : fields.split(","))
			present.add(key(field.substring(field.lastIndexOf('.') + 1)));
		StringBuilder sb = new StringBuilder(fields);
		for (String column : getIdentifierColumns())
			if (!present.contains(key(column)))
				sb.append(", ").append(column);
		return sb.toString();
	}

	public boolean select(String fields)
	{
		return select(fields, (String) null, null);
	}

	public boolean select(String fields, String where)
	{
		return select(fields, where, null);
	}

	public boolean select(String fields, WhereCondition where)
	{
		return select(fields, where, null);
	}

	public boolean select(String fields, WhereCondition where, String order)
	{
		return select(fields, where == null ? null : where.toString(), order);
	}

	/**
	 * Opens the cursor; rows are then read with nextRow(). Returns false when the statement failed.
	 */
	public boolean select(String fields, String where, String order)
	{
		String sql = "SELECT " + withIdentifierColumns(fields) + " FROM " + getTableName();
		if (where != null && where.trim().length() > 0)
			sql += " WHERE " + where;
		if (order != null && order.trim().length() > 0)
			sql += " ORDER BY " + order;
		return runQuery(sql);
	}

	/** Opens the cursor on a complete SELECT statement. */
	public void openQuery(String sql)
	{
		runQuery(sql);
	}

	/** The row buffer takes the column metadata from every result set, so nothing is fetched ahead. */
	public void ensureMetaDataIsAvailableForAllColumns()
	{
	}

	private boolean runQuery(String sql)
	{
		closeQuery();
		try
		{
			queryStatement = connection.createStatement();
			resultSet = queryStatement.executeQuery(sql);
			return true;
		}
		catch (SQLException e)
		{
			log(sql, e);
			closeQuery();
			return false;
		}
	}

	/** Reads the next row into the buffer; at the end the buffer is emptied. */
	public boolean nextRow()
	{
		if (resultSet == null)
			return false;
		try
		{
			if (resultSet.next())
			{
				readRow(resultSet);
				return true;
			}
		}
		catch (SQLException e)
		{
			log(null, e);
		}
		clearRow();
		return false;
	}

	public void closeQuery()
	{
		try
		{
			if (resultSet != null)
				resultSet.close();
			if (queryStatement != null)
				queryStatement.close();
		}
		catch (SQLException e)
		{
			log(null, e);
		}
		resultSet = null;
		queryStatement = null;
	}

	public boolean load(Identifier identifier)
	{
		return loadRow(identifier, "*");
	}

	public boolean load(int identifyValue)
	{
		return loadRow(new Identifier(identifyValue), "*");
	}

	public boolean load(String identifyValue)
	{
		return loadRow(new Identifier(identifyValue), "*");
	}

	/** Loads only the given columns (and the key columns). */
	public boolean load(int identifyValue, String fields)
	{
		return loadRow(new Identifier(identifyValue), fields);
	}

	/** Reads the current row again from the table. */
	public void load()
	{
		Identifier identifier = getIdentifier();
		if (identifier != null)
			loadRow(identifier, "*");
	}

	/** Uses its own statement, so an open cursor stays where it is. */
	private boolean loadRow(Identifier identifier, String fields)
	{
		if (identifier != null)
		{
			String[] columns = getIdentifierColumns();
			Object[] items = identifier.getItems();
			int n = Math.min(columns.length, items.length);
			StringBuilder sql = new StringBuilder("SELECT ").append(withIdentifierColumns(fields)).append(" FROM ")
					.append(getTableName()).append(" WHERE ");
			for (int i = 0; i < n; i++)
				sql.append(i > 0 ? " AND " : "").append(columns[i]).append(" = ?");
			try (PreparedStatement ps = connection.prepareStatement(sql.toString()))
			{
				for (int i = 0; i < n; i++)
					ps.setObject(i + 1, items[i]);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						readRow(rs);
						return true;
					}
				}
			}
			catch (SQLException e)
			{
				log(sql.toString(), e);
			}
		}
		clearRow();
		return false;
	}

	/** True if a row has the value in the column. */
	public boolean contains(String column, String value)
	{
		return containsValue(column, value);
	}

	public boolean contains(String column, Identifier identifier)
	{
		return containsValue(column, identifier.getItems()[0]);
	}

	private boolean containsValue(String column, Object value)
	{
		String sql = "SELECT 1 FROM " + getTableName() + " WHERE " + column + " = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			ps.setObject(1, value);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (SQLException e)
		{
			log(sql, e);
			return false;
		}
	}

	/** Number of rows fitting the where clause. */
	public int getNbrOfFittingItems(String where)
	{
		String sql = "SELECT COUNT(*) FROM " + getTableName()
				+ (where != null && where.trim().length() > 0 ? " WHERE " + where : "");
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			return rs.next() ? rs.getInt(1) : 0;
		}
		catch (SQLException e)
		{
			log(sql, e);
			return 0;
		}
	}

	/** True if the complete SQL statement returns at least one row. */
	protected boolean isQueryFindingRecords(String sql)
	{
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			return rs.next();
		}
		catch (SQLException e)
		{
			log(sql, e);
			return false;
		}
	}

	// ---------------------------------------------------------------- values

	private static String toText(Object v)
	{
		if (v == null)
			return "";
		return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
	}

	private static double toDouble(Object v)
	{
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		if (v instanceof Boolean)
			return ((Boolean) v) ? 1 : 0;
		try
		{
			return v == null ? 0 : Double.parseDouble(v.toString().trim().replace(',', '.'));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static int toInt(Object v)
	{
		return v instanceof Number ? ((Number) v).intValue() : (int) toDouble(v);
	}

	private static boolean toBoolean(Object v)
	{
		if (v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof Number)
			return ((Number) v).intValue() != 0;
		String s = toText(v).trim().toLowerCase(Locale.ROOT);
		return s.equals("true") || s.equals("1") || s.equals("j") || s.equals("y");
	}

	private static Date toDate(Object v)
	{
		if (v instanceof Date)
			return (Date) v;
		if (v instanceof java.util.Date)
			return new Date(((java.util.Date) v).getTime());
		try
		{
			return v == null || toText(v).trim().length() == 0 ? null : Date.valueOf(toText(v).trim());
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/** Form in which two values count as equal: null and "" alike, numbers by value, dates by day. */
	private static String comparable(Object v)
	{
		if (v instanceof BigDecimal || v instanceof Double || v instanceof Float)
			return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
		if (v instanceof Number)
			return String.valueOf(((Number) v).longValue());
		if (v instanceof java.util.Date && !(v instanceof Date) && !(v instanceof Time))
			return new Date(((java.util.Date) v).getTime()).toString();
		return toText(v);
	}

	public Object getObject(String column)
	{
		return original.get(key(column));
	}

	public String getText(String column)
	{
		return toText(original.get(key(column)));
	}

	public String getText(AbstractAttribute attribute)
	{
		return getText(attribute.getFieldName());
	}

	public int getInt(String column)
	{
		return toInt(original.get(key(column)));
	}

	public int getInt(AbstractAttribute attribute)
	{
		return getInt(attribute.getFieldName());
	}

	public double getDouble(String column)
	{
		return toDouble(original.get(key(column)));
	}

	public boolean getBoolean(String column)
	{
		return toBoolean(original.get(key(column)));
	}

	public Date getDate(String column)
	{
		return toDate(original.get(key(column)));
	}

	public String getWorkedOnText(String column)
	{
		return toText(worked.get(key(column)));
	}

	public Date getWorkedOnDate(String column)
	{
		return toDate(worked.get(key(column)));
	}

	public void setText(String column, String value)
	{
		worked.put(key(column), value);
	}

	public void setText(AbstractAttribute attribute, String value)
	{
		setText(attribute.getFieldName(), value);
	}

	public void setInt(String column, int value)
	{
		worked.put(key(column), Integer.valueOf(value));
	}

	public void setInt(AbstractAttribute attribute, int value)
	{
		setInt(attribute.getFieldName(), value);
	}

	public void setBoolean(String column, boolean value)
	{
		worked.put(key(column), Boolean.valueOf(value));
	}

	public void setDate(String column, Date value)
	{
		worked.put(key(column), value);
	}

	public void setTime(String column, Time value)
	{
		worked.put(key(column), value);
	}

	/** SQL literal of a boolean for hand-built where clauses. */
	public String getSqlCompareString(boolean value)
	{
		return value ? "TRUE" : "FALSE";
	}

	/** SQL literal of a date for hand-built where clauses. */
	protected String getSqlCompareString(Date date)
	{
		return WhereCondition.dateLiteral(date);
	}

	/** Doubles single quotes, so that the text can stand in an SQL string literal. */
	public String sqlSecure(String text)
	{
		return text == null ? "" : text.replace("'", "''");
	}

	// ---------------------------------------------------------------- keys and rows

	/** Key of the current row; null when the buffer holds no key. */
	public Identifier getIdentifier()
	{
		String[] columns = getIdentifierColumns();
		Object[] items = new Object[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			items[i] = worked.get(key(columns[i]));
			if (items[i] == null)
				return null;
		}
		return new Identifier(items);
	}

	public int getIdentifyValueInt()
	{
		return toInt(worked.get(key(getIdentifierColumns()[0])));
	}

	/** 0 while the buffer holds a new row that is not yet saved. */
	public int getMode()
	{
		return mode;
	}

	public void newRow()
	{
		clearRow();
	}

	public void newRowWithNextIdentifierAllocation()
	{
		newRow();
		allocateNewIdentifier();
	}

	/** Sets the next id from the IdManager, unless the row already carries an id. */
	protected void allocateNewIdentifier()
	{
		String column = getIdentifierColumns()[0];
		if (comparable(worked.get(key(column))).matches("0?"))
		{
			if (idManager == null)
				idManager = new IdManager(connection);
			setInt(column, idManager.getNextId(getTableName(), column));
		}
	}

	/**
	 * Inserts a new row (mode 0) or writes the changed columns of a read row. Returns true if a row
	 * was written.
	 */
	public boolean save()
	{
		return write(mode == 0);
	}

	/** Inserts the buffer as a new row, whatever the mode. */
	public void insert()
	{
		write(true);
	}

	private boolean write(boolean asNew)
	{
		List<AbstractAttribute> columns = new ArrayList<AbstractAttribute>();
		List<Object> values = new ArrayList<Object>();
		Set<String> seen = new HashSet<String>();
		try
		{
			for (AbstractAttribute a : getAttributes())
			{
				String k = key(a.getFieldName());
				if (!seen.add(k) || !asNew
						&& (!worked.containsKey(k) || comparable(worked.get(k)).equals(comparable(original.get(k)))))
					continue;
				Object value = a.toSqlValue(worked.get(k));
				// a new row is dated with its entry day (ErfassDat) unless the caller set one
				if (asNew && value == null && a instanceof DateAttribute && k.equals(key("ErfassDat")))
					value = de.lorvatra.util.MustCalendar.getTodaySqlDate();
				columns.add(a);
				values.add(value == null && asNew ? a.getDefaultValue() : value);
			}
		}
		catch (RuntimeException e)
		{
			log("write " + getTableName(), e);
			return false;
		}
		if (columns.isEmpty())
			return false;
		String[] ids = getIdentifierColumns();
		StringBuilder sql = new StringBuilder(asNew ? "INSERT INTO " : "UPDATE ").append(getTableName())
				.append(asNew ? " (" : " SET ");
		for (int i = 0; i < columns.size(); i++)
			sql.append(i > 0 ? ", " : "").append(columns.get(i).getFieldName()).append(asNew ? "" : " = ?");
		if (asNew)
		{
			sql.append(") VALUES (");
			for (int i = 0; i < columns.size(); i++)
				sql.append(i > 0 ? ", ?" : "?");
			sql.append(")");
		}
		else
			for (int i = 0; i < ids.length; i++)
				sql.append(i > 0 ? " AND " : " WHERE ").append(ids[i]).append(" = ?");
		try (PreparedStatement ps = connection.prepareStatement(sql.toString()))
		{
			int p = 1;
			for (Object value : values)
				ps.setObject(p++, value);
			if (!asNew)
				for (String id : ids)
					ps.setObject(p++, original.containsKey(key(id)) ? original.get(key(id)) : worked.get(key(id)));
			if (ps.executeUpdate() == 0)
				return false;
		}
		catch (SQLException e)
		{
			log(sql.toString(), e);
			return false;
		}
		for (int i = 0; i < columns.size(); i++)
		{
			String k = key(columns.get(i).getFieldName());
			original.put(k, values.get(i));
			worked.put(k, values.get(i));
		}
		mode = 1;
		fireDataChanged();
		return true;
	}

	/** Deletes the current row. */
	public boolean delete()
	{
		String[] ids = getIdentifierColumns();
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(getTableName());
		for (int i = 0; i < ids.length; i++)
			sql.append(i > 0 ? " AND " : " WHERE ").append(ids[i]).append(" = ?");
		try (PreparedStatement ps = connection.prepareStatement(sql.toString()))
		{
			for (int i = 0; i < ids.length; i++)
			{
				String k = key(ids[i]);
				Object value = original.containsKey(k) ? original.get(k) : worked.get(k);
				if (value == null)
					return false;
				ps.setObject(i + 1, value);
			}
			if (ps.executeUpdate() == 0)
				return false;
		}
		catch (SQLException e)
		{
			log(sql.toString(), e);
			return false;
		}
		mode = 0;
		fireDataChanged();
		return true;
	}

	/** Loads the row and deletes it through delete(), so that subclasses can clean up. */
	public boolean delete(Identifier identifier)
	{
		return loadRow(identifier, "*") && delete();
	}

	/** DELETE FROM table WHERE condition; the condition "ALL" empties the table. */
	protected boolean deleteFreeConditioned(String condition)
	{
		String sql = "DELETE FROM " + getTableName() + ("ALL".equals(condition) ? "" : " WHERE " + condition);
		try (Statement st = connection.createStatement())
		{
			if (st.executeUpdate(sql) > 0)
				fireDataChanged();
			return true;
		}
		catch (SQLException e)
		{
			log(sql, e);
			return false;
		}
	}

	/** Writes the value into the column of the row with the given key, inserting the row if missing. */
	public void updateOrInsert(String identifyValue, String column, String value)
	{
		if (loadRow(new Identifier(identifyValue), "*"))
		{
			setText(column, value);
			save();
		}
		else
		{
			newRow();
			setText(getIdentifierColumns()[0], identifyValue);
			setText(column, value);
			insert();
		}
	}

	/** Answers whether the record may be deleted; the lists ask it before they delete. */
	public boolean isDeletionAllowed(Identifier identifier)
	{
		return true;
	}

	public HintContainer getDeletionHindrance(Identifier identifier)
	{
		return new HintContainer();
	}

	// ---------------------------------------------------------------- life cycle and events

	/** Registers a helper data object that is freed together with this one. */
	protected void register(DataObject dataObject)
	{
		registered.add(dataObject);
	}

	/** Closes the cursors of this and the registered objects; the connection stays open. */
	public void free()
	{
		closeQuery();
		if (this instanceof DataChangeListener)
			listeners.remove(this);
		for (DataObject dataObject : registered)
			dataObject.free();
		registered.clear();
	}

	/** With silent update, writes of this object send no DataChangedEvent. */
	public void setSilentUpdate(boolean silentUpdate)
	{
		this.silentUpdate = silentUpdate;
	}

	public void addDataChangeListener(DataChangeListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeDataChangeListener(DataChangeListener listener)
	{
		listeners.remove(listener);
	}

	private void fireDataChanged()
	{
		if (silentUpdate)
			return;
		DataChangedEvent event = new DataChangedEvent(this, getTableName(), 0);
		for (DataChangeListener listener : listeners)
		{
			try
			{
				listener.dataChangePerformed(event);
			}
			catch (RuntimeException e)
			{
				log(null, e);
			}
		}
	}
}
