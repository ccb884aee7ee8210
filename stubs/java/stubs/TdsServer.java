/*
 * STAND-IN for the chain's SQL Server, used by the tests and the start command only; it is not
 * part of the app. A small TDS 7.1 server on 127.0.0.1:1433 that the real jTDS driver talks to:
 * it answers the pre-login and any login to database FGM, the statements jTDS sends while
 * connecting, and runs every other SQL batch as it is on an embedded H2 database (MSSQLServer
 * mode) made from the app's schema file, src/main/sql/fgm.sql. Rows come back as NVARCHAR
 * columns, together with update counts and errors, as jTDS reads them.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public final class TdsServer {

    public static final String DATABASE = "FGM";
    public static final String H2_URL = "jdbc:h2:mem:FGM;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    private static final String[] TABLES = {"depart", "branchs", "fgmOffer"};
    private static final int PACKET_SIZE = 4096;
    private static final int SELECT = 0xC1;
    /** Latin1_General, case-insensitive; jTDS needs one, though all text here goes as UCS-2. */
    private static final int[] COLLATION = {0x09, 0x04, 0xD0, 0x00, 0x34};

    private static TdsServer running;

    /** Kept open so the in-memory database lives as long as the server. */
    private final Connection keeper;

    private TdsServer() throws Exception {
        keeper = DriverManager.getConnection(H2_URL);
        keeper.createStatement().execute(new String(Files.readAllBytes(Paths.get("src/main/sql/fgm.sql")), StandardCharsets.UTF_8));
        final ServerSocket server = new ServerSocket(1433, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    Thread t = new Thread(() -> serve(client), "tds-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "tds-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the server once for this JVM, with empty tables. */
    public static synchronized TdsServer start() throws Exception {
        if (running == null) {
            running = new TdsServer();
        }
        running.clear();
        return running;
    }

    public void clear() throws SQLException {
        for (String table : TABLES) {
            keeper.createStatement().execute("DELETE FROM " + table);
        }
    }

    /** Adds one row; the values, in the table's column order, go in as parameters. */
    public void insert(String table, String... values) throws SQLException {
        StringBuilder sql = new StringBuilder("INSERT INTO " + table + " VALUES (?");
        for (int i = 1; i < values.length; i++) {
            sql.append(", ?");
        }
        try (PreparedStatement ps = keeper.prepareStatement(sql.append(')').toString())) {
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    /** Loads a data file: one row a line, the table then its values, separated by tabs; # starts a comment. */
    public void load(String path) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t");
            String[] values = new String[cells.length - 1];
            System.arraycopy(cells, 1, values, 0, values.length);
            insert(cells[0], values);
        }
    }

    // ---------------------------------------------------------------- one client connection

    private void serve(Socket client) {
        try (Socket s = client; Connection db = DriverManager.getConnection(H2_URL)) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int type = in.read();
                if (type < 0) {
                    return;
                }
                byte[] message = readMessage(type, in);
                switch (type) {
                    case 0x12: // pre-login
                        send(out, preLogin());
                        break;
                    case 0x10: // login 7
                        Tokens login = login(message);
                        send(out, login);
                        if (login.failed) {
                            return;
                        }
                        break;
                    case 0x01: // SQL batch
                        send(out, batch(db, new String(message, StandardCharsets.UTF_16LE)));
                        break;
                    case 0x06: // attention: acknowledge it
                        send(out, new Tokens().done(0x20, 0, 0));
                        break;
                    default:
                        // Other request types, such as RPC calls, get an error here, while SQL
                        // Server runs RPC requests.
                        send(out, new Tokens().error(0, "TDS message type " + type + " is not served here").done(0x02, 0, 0));
                }
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** Reads the packets of one message, the first type byte already read, until end of message. */
    private static byte[] readMessage(int type, DataInputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int status = in.readUnsignedByte();
            int length = in.readUnsignedShort();
            in.skipBytes(4); // SPID, packet id, window
            byte[] data = new byte[length - 8];
            in.readFully(data);
            message.write(data);
            if ((status & 0x01) != 0) {
                return message.toByteArray();
            }
            if (in.read() != type) {
                throw new EOFException("packets of one message differ in type");
            }
        }
    }

    private static void send(OutputStream out, Tokens tokens) throws IOException {
        byte[] data = tokens.toByteArray();
        int at = 0;
        int packet = 1;
        boolean last;
        do {
            int n = Math.min(PACKET_SIZE - 8, data.length - at);
            last = at + n == data.length;
            out.write(new byte[] {4, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) packet++, 0});
            out.write(data, at, n);
            at += n;
        } while (!last);
        out.flush();
    }

    private static Tokens preLogin() {
        // options: VERSION (6 bytes), ENCRYPTION (1 byte: not supported), INSTOPT (1 byte), end
        Tokens t = new Tokens();
        t.bytes(0, 0, 16, 0, 6, 1, 0, 22, 0, 1, 2, 0, 23, 0, 1, 0xFF);
        t.bytes(8, 0, 0, 0, 0, 0, 2, 0);
        return t;
    }

    private static Tokens login(byte[] m) {
        int offset = u16(m, 68);
        String database = new String(m, offset, u16(m, 70) * 2, StandardCharsets.UTF_16LE);
        Tokens t = new Tokens();
        // Only the database name is checked; any user name and password pass, whereas SQL Server
        // rejects a login it cannot authenticate.
        if (!database.isEmpty() && !database.equalsIgnoreCase(DATABASE)) {
            t.failed = true;
            return t.error(4060, "Cannot open database \"" + database + "\" requested by the login.").done(0x02, 0, 0);
        }
        t.envChange(1, DATABASE, "master");
        t.envChange(4, String.valueOf(PACKET_SIZE), String.valueOf(PACKET_SIZE));
        t.u8(0xE3).u16(8).u8(7).u8(5).bytes(COLLATION).u8(0); // the server's collation
        // LOGINACK: interface SQL, TDS 7.1, program name, program version
        String name = "FGM stand-in";
        t.u8(0xAD).u16(1 + 4 + 1 + name.length() * 2 + 4).u8(1).bytes(0x71, 0, 0, 1).bVarChar(name).bytes(8, 0, 0, 1);
        return t.done(0, 0, 0);
    }

    private static Tokens batch(Connection db, String sql) {
        Tokens t = new Tokens();
        // What jTDS sends while it connects: the decimal precision, then session settings.
        boolean settings = true;
        for (String line : sql.trim().split("\r?\n")) {
            settings &= line.regionMatches(true, 0, "SET ", 0, 4) || line.equalsIgnoreCase("SELECT @@MAX_PRECISION");
        }
        // These batches are answered without being run, so SET options change nothing here, unlike
        // SQL Server, which applies them to the session.
        if (settings) {
            if (sql.trim().regionMatches(true, 0, "SELECT", 0, 6)) {
                t.columns(new String[] {""}).row(new String[] {"38"}).done(0x11, SELECT, 1);
            }
            return t.done(0, 0, 0);
        }
        try (Statement st = db.createStatement()) {
            // Only the first result of a batch is returned, while SQL Server sends every result
            // set and update count a batch produces; the SQL also runs as H2 reads it, so T-SQL
            // that H2 lacks fails here.
            if (st.execute(sql)) {
                ResultSet rs = st.getResultSet();
                ResultSetMetaData md = rs.getMetaData();
                String[] names = new String[md.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = md.getColumnLabel(i + 1);
                }
                t.columns(names);
                int rows = 0;
                while (rs.next()) {
                    String[] values = new String[names.length];
                    for (int i = 0; i < names.length; i++) {
                        values[i] = rs.getString(i + 1);
                    }
                    t.row(values);
                    rows++;
                }
                return t.done(0x10, SELECT, rows);
            }
            return t.done(0x10, 0, st.getUpdateCount());
        } catch (SQLException e) {
            return t.error(e.getErrorCode(), e.getMessage()).done(0x02, 0, 0);
        }
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    /** The token stream of one reply, little-endian as TDS wants it. */
    private static final class Tokens extends ByteArrayOutputStream {
        boolean failed;

        Tokens u8(int v) {
            write(v);
            return this;
        }

        Tokens u16(int v) {
            return u8(v).u8(v >> 8);
        }

        Tokens u32(int v) {
            return u16(v).u16(v >> 16);
        }

        Tokens bytes(int... values) {
            for (int v : values) {
                write(v);
            }
            return this;
        }

        Tokens ucs2(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
            write(b, 0, b.length);
            return this;
        }

        Tokens bVarChar(String s) {
            return u8(s.length()).ucs2(s);
        }

        Tokens envChange(int type, String value, String old) {
            return u8(0xE3).u16(1 + 1 + value.length() * 2 + 1 + old.length() * 2).u8(type).bVarChar(value).bVarChar(old);
        }

        /** COLMETADATA: every column NVARCHAR(4000), nullable. */
        Tokens columns(String[] names) {
            u8(0x81).u16(names.length);
            for (String name : names) {
                // Column types are not kept: numbers and dates go out as nullable NVARCHAR(4000)
                // text, while SQL Server describes each column with its own type.
                u16(0).u16(0x0001).u8(0xE7).u16(8000).bytes(COLLATION).bVarChar(name);
            }
            return this;
        }

        Tokens row(String[] values) {
            u8(0xD1);
            for (String v : values) {
                if (v == null) {
                    u16(0xFFFF);
                } else {
                    u16(v.length() * 2).ucs2(v);
                }
            }
            return this;
        }

        Tokens error(int number, String message) {
            String server = "FGM";
            u8(0xAA).u16(4 + 1 + 1 + 2 + message.length() * 2 + 1 + server.length() * 2 + 1 + 2);
            // Every error goes out with the same fixed state, class and line, whatever the H2
            // error; SQL Server reports each error's own severity and line.
            return u32(number).u8(1).u8(16).u16(message.length()).ucs2(message).bVarChar(server).u8(0).u16(1);
        }

        /** DONE; jTDS takes its count for an update count unless the command is a SELECT. */
        Tokens done(int status, int command, int count) {
            return u8(0xFD).u16(status).u16(command).u32(count);
        }
    }
}
