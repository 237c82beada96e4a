/*
 * Stand-in back office (test source root): the data stream in which the back office sends tables
 * to the app, written in the layout the app's reader (net.cyvetix.protobufdata.ProtoBufDataReader)
 * reads: field 1 version, field 2 records affected, then per result set a group (field 3) holding
 * a name group, a columns group (name, type code) and a records group (one group per row, field n
 * = column n, a null value left out). The app writes each result set into the table of its name.
 */
package backoffice;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataStream {

    /** Type codes of net.cyvetix.protobufdata.ProtoBufDataType. */
    public static final int BOOL = 1, DOUBLE = 8, INT = 11, LONG = 12, STRING = 14;

    private static final int START = WireFormat.WIRETYPE_START_GROUP, END = WireFormat.WIRETYPE_END_GROUP;

    /** One result set. Columns whose name starts with '@' are the back office's own and are not sent. */
    public static class Table {
        public final String name;
        public final List<String> columns = new ArrayList<>();
        public final List<Integer> types = new ArrayList<>();
        public final List<Object[]> rows = new ArrayList<>();

        public Table(String name) {
            this.name = name;
        }

        public Table column(String column, int type) {
            columns.add(column);
            types.add(type);
            return this;
        }

        public Table row(Object... values) {
            rows.add(values);
            return this;
        }

        public int index(String column) {
            return columns.indexOf(column);
        }

        public Object get(Object[] row, String column) {
            int i = index(column);
            return i < 0 ? null : row[i];
        }

        /** The same columns, no rows. */
        public Table empty() {
            Table t = new Table(name);
            t.columns.addAll(columns);
            t.types.addAll(types);
            return t;
        }
    }

    public static byte[] write(List<Table> tables) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt32(1, 1);
        out.writeInt32(2, 0);
        for (Table t : tables) {
            // The reader ends a record at the last column, so that column needs a value in every
            // row: the first column (the key) is written last.
            List<Integer> order = new ArrayList<>();
            for (int i = 1; i <= t.columns.size(); i++) {
                int c = i % t.columns.size();
                if (!t.columns.get(c).startsWith("@")) {
                    order.add(c);
                }
            }
            out.writeTag(3, START);
            out.writeTag(1, START);
            out.writeString(1, t.name);
            out.writeTag(1, END);
            out.writeTag(1, START);
            for (int c : order) {
                out.writeTag(1, START);
                out.writeString(1, t.columns.get(c));
                out.writeInt32(2, t.types.get(c));
                out.writeTag(1, END);
            }
            out.writeTag(1, END);
            out.writeTag(1, START);
            for (Object[] row : t.rows) {
                out.writeTag(1, START);
                for (int f = 0; f < order.size(); f++) {
                    int c = order.get(f);
                    if (row[c] != null) {
                        writeValue(out, f + 1, t.types.get(c), row[c]);
                    }
                }
                out.writeTag(1, END);
            }
            out.writeTag(1, END);
            out.writeTag(3, END);
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static void writeValue(CodedOutputStream out, int field, int type, Object value) throws IOException {
        switch (type) {
            case BOOL:
                out.writeBool(field, (Boolean) value);
                break;
            case DOUBLE:
                out.writeDouble(field, ((Number) value).doubleValue());
                break;
            case INT:
                out.writeInt32(field, ((Number) value).intValue());
                break;
            case LONG:
                out.writeInt64(field, ((Number) value).longValue());
                break;
            default:
                out.writeString(field, value.toString());
        }
    }
}
