/*
 * Copies one column of the current JDBC result-set row into a Record. There is one Field
 * implementation per Java value type, so the caller can pick the fetch strategy for each column
 * once and then call fetch on every row. Each implementation uses FieldRoot's result set, column
 * index and calendar. It reads the column with a typed getter, then calls wasNull, and passes both
 * the value and the null flag to the record. Blob and Clob columns are wrapped in JDBCBlob or
 * JDBCClob, which read the large value in chunks later; these two need the record to be an
 * InternalRecord.
 */
package com.sap.connectivity.cs.java.drivers.helpers;

import com.businessobjects.connectionserver.datasources.ddk.Record;
import com.sap.connectivity.cs.java.drivers.InternalRecord;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * This class contains internal classes that copy result set columns into
 * records.
 */
public class DataManager {
    /**
     * The private constructor blocks instantiation; the class only groups the nested Field types.
     */
    private DataManager() {
    }

    /**
     * A Field class define a pluggable fetch algorithm for one result set
     * column.
     */
    public static interface Field {

        /**
         * Fetch data and save it as is in the provided Record object.
         * 
         * @param row
         *            the row
         * @throws SQLException
         */
        public void fetch(Record row) throws SQLException;
    }

    /**
     * Holds only the result set, column index and calendar, with no per-row data, so one instance
     * serves every row of its result set.
     */
    public static abstract class FieldRoot implements Field {

        protected ResultSet resultSet;

        /**
         * JDBC column position, counted from 1.
         */
        protected int index;

        /**
         * Created per field with the default time zone and locale; the date, time and timestamp
         * fields pass it to the JDBC getters, which use its time zone to build the value.
         */
        protected Calendar calendar = Calendar.getInstance();

        protected FieldRoot(ResultSet resultSet, int index) {
            this.resultSet = resultSet;
            this.index = index;
        }
    }

    public static class FieldString extends FieldRoot {

        public FieldString(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            // wasNull must be called after the getter, because it reports on the column read last.
            row.addItem(resultSet.getString(index), resultSet.wasNull());
        }
    }

    public static class FieldBytes extends FieldRoot {

        public FieldBytes(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            row.addItem(resultSet.getBytes(index), resultSet.wasNull());
        }
    }

    public static class FieldByte extends FieldRoot {

        public FieldByte(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            // For primitive getters such as getByte or getInt, a SQL NULL comes back as 0, so the
            // wasNull flag is what tells NULL apart from a real zero.
            row.addItem(resultSet.getByte(index), resultSet.wasNull());
        }
    }

    public static class FieldShort extends FieldRoot {

        public FieldShort(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            row.addItem(resultSet.getShort(index), resultSet.wasNull());
        }
    }

    public static class FieldInt extends FieldRoot {

        public FieldInt(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            row.addItem(resultSet.getInt(index), resultSet.wasNull());
        }
    }

    public static class FieldLong extends FieldRoot {

        public FieldLong(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            row.addItem(resultSet.getLong(index), resultSet.wasNull());
        }
    }

    public static class FieldFloat extends FieldRoot {

        public FieldFloat(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            row.addItem(resultSet.getFloat(index), resultSet.wasNull());
        }
    }

    public static class FieldDouble extends FieldRoot {

        public FieldDouble(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            row.addItem(resultSet.getDouble(index), resultSet.wasNull());
        }
    }

    public static class FieldBigDecimal extends FieldRoot {

        public FieldBigDecimal(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            row.addItem(resultSet.getBigDecimal(index), resultSet.wasNull());
        }
    }

    public static class FieldDate extends FieldRoot {

        public FieldDate(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            row.addItem(resultSet.getDate(index, this.calendar),
                    resultSet.wasNull());
        }
    }

    public static class FieldTime extends FieldRoot {

        public FieldTime(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            row.addItem(resultSet.getTime(index, this.calendar),
                    resultSet.wasNull());
        }
    }

    public static class FieldTimestamp extends FieldRoot {

        public FieldTimestamp(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            row.addItem(resultSet.getTimestamp(index, this.calendar),
                    resultSet.wasNull());
        }
    }

    public static class FieldBlob extends FieldRoot {

        public FieldBlob(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            // getBlob returns null for SQL NULL; wasNull is read right after it, before any other
            // column is accessed.
            Blob mdBlob = resultSet.getBlob(index);
            boolean isNull = resultSet.wasNull();
            // The cast throws ClassCastException unless the caller passes an InternalRecord.
            InternalRecord myRecord = (InternalRecord) row;
            // A non-null Blob is wrapped in JDBCBlob, which reads it in chunks of 100 bytes by
            // default, starting at offset 1; NULL adds a null item with the null flag set.
            myRecord.addItem(isNull ? null : new JDBCBlob(mdBlob), isNull);
        }
    }

    public static class FieldClob extends FieldRoot {

        public FieldClob(ResultSet resultSet, int index) {
            super(resultSet, index);
        }

        public void fetch(Record row) throws SQLException {
            Clob mdClob = resultSet.getClob(index);
            boolean isNull = resultSet.wasNull();
            InternalRecord myRecord = (InternalRecord) row;
            // Handled the same way as FieldBlob, with JDBCClob reading the text in chunks of 100
            // characters by default.
            myRecord.addItem(isNull ? null : new JDBCClob(mdClob), isNull);
        }

    }

}
