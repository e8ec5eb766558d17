/*
 * Reads a binary table from a ResourceBundle entry once, at construction, then answers typed
 * lookups by row and column. Numeric cells sit in a packed block of fixed-size rows, and getByte,
 * getShort and getInt find a cell by summing the widths of the columns before it. getString splits
 * one '^'-separated string and indexes it as rows of stringCount entries.
 */
package app.game;

import Logic.DrawUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Data table loaded from resource file.
 * Stores rows of byte/short/int columns plus a '^'-separated string table.
 */
public final class DataTable {

    private String name;
    private byte[] data;
    private byte columnCount;
    public short rowCount;
    /**
     * Each entry is one column's width in bytes; the getters accept 1, 2 and 4.
     */
    private byte[] columnTypes;
    /**
     * Sum of all column widths, because rows are packed back to back: widths {1, 2, 4} make a
     * 7-byte row.
     */
    private byte rowSize;
    private String text;
    private byte stringCount;

    public DataTable(String resourceName, ResourceBundle bundle) {
        try {
            name = resourceName;
            byte[] buf = bundle.readBytes(name);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dis = new DataInputStream(bais);

            // Reads must follow the layout in this order: byte column count, short row count, one
            // width byte per column, rowSize * rowCount data bytes, byte string count, then a UTF
            // string. On IOException the trace is printed and the fields read so far stay set.
            columnCount = dis.readByte();
            rowCount = dis.readShort();
            columnTypes = new byte[columnCount];
            dis.read(columnTypes, 0, columnCount);

            for (int i = 0; i < columnTypes.length; i++) {
                rowSize += columnTypes[i];
            }

            data = new byte[rowSize * rowCount];
            dis.read(data, 0, rowSize * rowCount);

            stringCount = dis.readByte();
            text = dis.readUTF();
            dis.close();
            bais.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /** Gets a string value at (row, column) from the text data */
    public final String getString(int row, int col) {
        String[] parts = DrawUtil.splitByChar(text, '^');
        // stringCount is the number of strings per row: with 3 per row, row 2, column 1 is part 7.
        return parts[col + row * stringCount];
    }

    /** Gets a byte value at (row, column) */
    public final byte getByte(int row, int column) {
        if (columnTypes[column] != 1) {
            System.out.println(name + "::" + row + "行" + column
                    + "列," + "数据类型不是---byte---吧！！！");
            return 0;
        }
        if (column > columnCount) {
            return 0;
        }

        // Offset of the column inside its row: with widths {1, 2, 4}, column 2 starts at byte 3,
        // so row 5 reads data[3 + 5 * 7].
        byte offset = 0;
        for (int i = 0; i < column; i++) {
            offset += columnTypes[i];
        }

        return data[offset + row * rowSize];
    }

    /** Gets a short value at (row, column) */
    public final short getShort(int row, int column) {
        if (columnTypes[column] != 2) {
            System.out.println(name + "::" + row + "行" + column
                    + "列," + "数据类型不是---short---吧！！！");
            return 0;
        }
        if (column > columnCount) {
            return 0;
        }

        byte offset = 0;
        for (int i = 0; i < column; i++) {
            offset += columnTypes[i];
        }

        // Big-endian: the first byte is the high byte and the second is masked to 0..255, so bytes
        // 0x01, 0x02 give 258.
        short value = (short) (data[offset + row * rowSize] << 8);
        value |= (short) ((data[offset + row * rowSize + 1] & 255));
        return value;
    }

    /** Gets a 32-bit int value at (row, column) */
    public final int getInt(int row, int column) {
        if (columnTypes[column] != 4) {
            System.out.println(name + "::" + row + "行" + column
                    + "列," + "数据类型不是---int---吧！！！");
            return 0;
        }
        if (column > columnCount) {
            return 0;
        }

        byte offset = 0;
        for (int i = 0; i < column; i++) {
            offset += columnTypes[i];
        }

        // Four bytes in big-endian order, each masked so a negative byte cannot spread its sign
        // bits into higher positions.
        int value = (data[offset + row * rowSize] & 255) << 24;
        value |= (data[offset + row * rowSize + 1] & 255) << 16;
        value |= (data[offset + row * rowSize + 2] & 255) << 8;
        value |= data[offset + row * rowSize + 3] & 255;
        return value;
    }
}
