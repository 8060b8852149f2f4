/*
 * Drives the program as a whole through OLAMonitor.main, using a MySQL database that is rebuilt
 * before every test, then inspects its Swing windows on the event dispatch thread. Each test
 * writes a properties file into its own temporary directory: defaults point at the test database,
 * and extra lines override them. createDatabase loads the schema and adds two events with three
 * races, then clears saved preferences, and closeWindows closes every window afterwards. The
 * helpers onEdt and doOnEdt run all component access on the dispatch thread, waitFor polls a
 * condition there, and all, row, labels and status find components by walking the container tree.
 */
package talsavo.olamonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as its users do, through OLAMonitor.main, against a database made from
 * stubs/ola.sql on the server named by the system properties db.url, db.user and db.password.
 */
class OLAMonitorTest
{
    /**
     * Each connection setting can be overridden by a system property; without them the tests use
     * the local host's default MySQL port as root.
     */
    private static final String SERVER = System.getProperty("db.url", "jdbc:mysql://127.0.0.1:3306/");
    private static final String USER = System.getProperty("db.user", "root");
    private static final String PASSWORD = System.getProperty("db.password", "");
    /**
     * The database name is appended straight to the server URL, so any db.url given must end in a
     * slash as the default does.
     */
    private static final String DB_URL = SERVER + "olamonitor_test";
    private static final String TITLE = "OLA Monitor (2024-09-22)";

    /**
     * JUnit gives every test a new directory, which holds the properties file and any query files
     * that test writes.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void createDatabase() throws Exception
    {
        // Connects without naming a database, so the test database can be dropped and created even
        // when it does not yet exist.
        try (Connection connection = DriverManager.getConnection(SERVER, USER, PASSWORD);
                Statement statement = connection.createStatement())
        {
            statement.execute("DROP DATABASE IF EXISTS olamonitor_test");
            statement.execute("CREATE DATABASE olamonitor_test");
        }
        // allowMultiQueries lets a script of several statements go to the server in one execute
        // call.
        try (Connection connection = DriverManager.getConnection(DB_URL + "?allowMultiQueries=true", USER, PASSWORD))
        {
            connection.createStatement().execute(Files.readString(Path.of("stubs/ola.sql")));
        }
        // The race rows below refer to these events as ids 1 and 2, which is why the race list
        // later reads Cup - Day 1, Cup - Day 2, Night - Sprint.
        execute("INSERT INTO events (name) VALUES (?), (?)", "Cup", "Night");
        execute("INSERT INTO eventraces (eventId, name) VALUES (?, ?), (?, ?), (?, ?)", 1, "Day 1", 1, "Day 2", 2, "Sprint");
        // Dropping the package's preferences node means a test only sees window geometry that it
        // stored itself.
        Preferences.userNodeForPackage(OLAMonitor.class).removeNode();
    }

    @AfterEach
    void closeWindows() throws Exception
    {
        doOnEdt(() ->
        {
            for (Window window : Window.getWindows())
            {
                // A monitor window is closed as a user closes it, so that its refreshing stops.
                if (window instanceof MonitorFrame && window.isShowing())
                {
                    window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
                }
                // Every window is disposed, dialogs included, so that the next test's title and
                // dialog lookups find only its own windows.
                window.dispose();
            }
        });
    }

    @Test
    void startFillsFieldsFromPropertiesAndWindowFromPreferences() throws Exception
    {
        // Stored before main runs, so the main window must read these four keys when it opens.
        Preferences prefs = Preferences.userNodeForPackage(OLAMonitor.class);
        prefs.putInt("windowX", 120);
        prefs.putInt("windowY", 80);
        prefs.putInt("windowWidth", 640);
        prefs.putInt("windowHeight", 420);

        JFrame frame = start();

        // all walks the tree in order, so the URL, user and password fields come first, second and
        // third.
        List<JTextField> fields = onEdt(() -> all(frame, JTextField.class));
        assertEquals(DB_URL, fields.get(0).getText());
        assertEquals(USER, fields.get(1).getText());
        assertEquals(PASSWORD, fields.get(2).getText());
        assertEquals(new Rectangle(120, 80, 640, 420), onEdt(frame::getBounds));
    }

    @Test
    void connectListsEventRacesAndEditedWrongSettingsAreReported() throws Exception
    {
        JFrame frame = start();
        JComboBox<?> races = onEdt(() -> all(frame, JComboBox.class).get(0));
        assertEquals(List.of("Cup - Day 1", "Cup - Day 2", "Night - Sprint"), onEdt(() -> items(races)));

        JTextField url = onEdt(() -> all(frame, JTextField.class).get(0));
        // Editing the URL alone empties the race list and removes every Start button, before the
        // field loses focus.
        doOnEdt(() -> url.setText(SERVER + "olamonitor_missing"));
        assertEquals(0, onEdt(races::getItemCount));
        assertTrue(onEdt(() -> all(frame, JButton.class).stream().noneMatch(b -> "Start".equals(b.getText()))));

        // The connection error label appears only once focus leaves the field, which leave
        // simulates.
        leave(url);
        assertTrue(onEdt(() -> labels(frame).contains("Unable to connect to database using current settings")));

        doOnEdt(() -> url.setText(DB_URL));
        leave(url);
        assertEquals(3, onEdt(races::getItemCount));
        assertFalse(onEdt(() -> labels(frame).contains("Unable to connect to database using current settings")));
        // Each connect closes its connection once the races are read.
        waitFor(() -> connections() == 0);
    }

    @Test
    void listsOnlyTheQueriesThatFitTheOlaAndServerVersions() throws Exception
    {
        String[] server;
        try (Connection connection = DriverManager.getConnection(DB_URL, USER, PASSWORD))
        {
            ResultSet rs = connection.createStatement().executeQuery("SELECT VERSION()");
            rs.next();
            // Drops any suffix after a dash and splits on dots, so a VERSION() of 8.0.36-log gives
            // the parts 8, 0 and 36.
            server = rs.getString(1).split("-")[0].split("\\.");
        }
        int major = Integer.parseInt(server[0]);
        int minor = Integer.parseInt(server[1]);
        // The stand-in's OLA version is 1.
        Path queries = query("queries.xml", "date=\"2026-01-02\"",
                "<query name=\"ola 1 to 1\" olaminversion=\"1\" olamaxversion=\"1\">SELECT 1</query>",
                "<query name=\"ola from 2\" olaminversion=\"2\">SELECT 1</query>",
                "<query name=\"ola up to 0\" olamaxversion=\"0\">SELECT 1</query>",
                "<query name=\"server same\" mysqlminversion=\"" + major + "." + minor + "\">SELECT 1</query>",
                "<query name=\"server same patch\" mysqlminversion=\"" + String.join(".", server) + "\">SELECT 1</query>",
                "<query name=\"server older major\" mysqlminversion=\"" + (major - 1) + ".99\">SELECT 1</query>",
                "<query name=\"server newer minor\" mysqlminversion=\"" + major + "." + (minor + 1) + "\">SELECT 1</query>",
                "<query name=\"server newer major\" mysqlminversion=\"" + (major + 1) + "\">SELECT 1</query>",
                "<query name=\"server too long\" mysqlminversion=\"" + major + ".0.0.0.0.0\">SELECT 1</query>",
                "<query name=\"server not a number\" mysqlminversion=\"" + major + ".x\">SELECT 1</query>");
        // This file has no date attribute, so its heading below shows only its path.
        Path user = query("user.xml", "", "<query name=\"user query\">SELECT 1</query>");

        // USERQUERY_FILE names two files split by a semicolon, and the first does not exist; the
        // user query still shows, so one missing file does not stop the next from loading.
        JFrame frame = start("QUERY_FILE=" + queries, "USERQUERY_FILE=" + dir.resolve("missing.xml") + ";" + user);

        List<String> labels = onEdt(() -> labels(frame));
        // Traced with a server of 8.0.36: the minimums 8.0, 8.0.36 and 7.99 are met, while 8.1, 9,
        // a six-part version and 8.x are hidden, as are the OLA ranges from 2 and up to 0.
        assertTrue(labels.containsAll(List.of("Queries (" + queries + " - 2026-01-02)", "ola 1 to 1", "server same",
                "server same patch", "server older major", "Queries (" + user + ")", "user query")), labels.toString());
        for (String hidden : List.of("ola from 2", "ola up to 0", "server newer minor", "server newer major",
                "server too long", "server not a number"))
        {
            assertFalse(labels.contains(hidden), hidden);
        }
        // Four visible queries from the first file plus the user query make five Start buttons, so
        // the default query file was not loaded as well.
        assertEquals(5, onEdt(() -> all(frame, JButton.class).stream().filter(b -> "Start".equals(b.getText())).count()));
    }

    @Test
    void queryFilesThatCannotBeReadShowErrorDialogs() throws Exception
    {
        Path missing = dir.resolve("missing.xml");
        // The XML stops halfway through an element, so reading it must fail as a parse error, not
        // as a missing file.
        Path broken = Files.writeString(dir.resolve("broken.xml"), "<queries><query");

        // main is called directly so the two error dialogs can be dismissed, in the order the
        // files are named, before the main window is checked.
        main(properties("QUERY_FILE=" + missing, "USERQUERY_FILE=" + broken));

        assertTrue(dismissDialog().startsWith("Unable to open file " + missing));
        assertTrue(dismissDialog().startsWith("Unable to parse file " + broken));
        // All three races still load, so failing query files do not stop the connection.
        assertEquals(3, onEdt(() -> all(frame(TITLE), JComboBox.class).get(0).getItemCount()));
    }

    @Test
    void infoShowsTheDescriptionWithLineBreaks() throws Exception
    {
        JFrame frame = start();

        // "Races of the event" comes from the default queries.xml; column 2 of its row is the Info
        // button.
        doOnEdt(() -> ((JButton) row(frame, "Races of the event", 2)).doClick());

        String text = onEdt(() -> all(frame("Races of the event"), JTextArea.class).get(0).getText());
        // Exactly two lines, with no literal backslash-n left, shows that the escape in the
        // description was turned into a real line break.
        assertEquals(2, text.split(System.lineSeparator()).length, text);
        assertFalse(text.contains("\\n"), text);
    }

    @Test
    void startMonitorsTheSelectedRaceAndRefreshes() throws Exception
    {
        JFrame frame = start();
        doOnEdt(() ->
        {
            // Index 2 is Night - Sprint, and "soon" in the interval field is not an integer.
            all(frame, JComboBox.class).get(0).setSelectedIndex(2);
            ((JTextField) row(frame, "Races of the event", 1)).setText("soon");
            ((JButton) row(frame, "Races of the event", 3)).doClick();
        });

        // The monitor window's title is the query name followed by the chosen race in brackets.
        JFrame monitor = onEdt(() -> frame("Races of the event (Night - Sprint)"));
        JTable table = onEdt(() -> all(monitor, JTable.class).get(0));
        waitFor(() -> column(table, "Race").equals(List.of("Sprint")));
        JTextField interval = onEdt(() -> all(monitor, JTextField.class).get(0));
        // The non-integer "soon" was not taken, and the window opened with 30 instead.
        assertEquals("30", onEdt(interval::getText));

        // The interval typed into the monitor window applies at once, and stays when the next one
        // typed is not an integer.
        doOnEdt(() -> interval.setText("1"));
        // With the interval now 1, this new row must show within waitFor's ten seconds.
        execute("INSERT INTO eventraces (eventId, name) VALUES (?, ?)", 2, "Relay");
        waitFor(() -> column(table, "Race").equals(List.of("Sprint", "Relay")));
        doOnEdt(() -> interval.setText("x"));
        execute("INSERT INTO eventraces (eventId, name) VALUES (?, ?)", 2, "Long");
        waitFor(() -> column(table, "Race").equals(List.of("Sprint", "Relay", "Long")));
        // The countdown reads 0 or 1, so the interval is still 1 after "x" was typed.
        waitFor(() -> labels(monitor).stream().anyMatch(l -> l.matches("3 rows\\. [01] seconds to refresh\\.")));

        // A refresh that fails is tried again after the interval, and the status line goes on
        // counting down meanwhile.
        doOnEdt(() -> interval.setText("2"));
        // Renaming the table makes every refresh query fail until it is renamed back.
        execute("RENAME TABLE eventraces TO hidden");
        // 3.5 seconds covers at least one failed refresh at the 2-second interval.
        Thread.sleep(3500);
        String status = onEdt(() -> status(monitor));
        // status is read once above; waiting for a different text proves the countdown keeps
        // running after a failure.
        waitFor(() -> !status.equals(status(monitor)));
        // The row goes in while the table is still renamed, so only a retry made after the rename
        // back can show four races.
        execute("INSERT INTO hidden (eventId, name) VALUES (?, ?)", 2, "Final");
        execute("RENAME TABLE hidden TO eventraces");
        waitFor(() -> column(table, "Race").size() == 4);

        // A window whose database can't be reached when it opens ends with the database's error.
        execute("DROP DATABASE olamonitor_test");
        // The click throws on the dispatch thread, and invokeAndWait wraps that in
        // InvocationTargetException; the SQLException sits one cause below the program's own
        // exception.
        InvocationTargetException error = assertThrows(InvocationTargetException.class,
                () -> doOnEdt(() -> ((JButton) row(frame, "Events", 3)).doClick()));
        assertInstanceOf(SQLException.class, error.getCause().getCause());
    }

    @Test
    void closedMonitorWindowKeepsItsGeometryForTheNextOne() throws Exception
    {
        JFrame frame = start();
        // Runs on the dispatch thread through onEdt: sets interval 7 on the Events row, clicks
        // Start and returns the new monitor window.
        Callable<JFrame> open = () ->
        {
            ((JTextField) row(frame, "Events", 1)).setText("7");
            ((JButton) row(frame, "Events", 3)).doClick();
            return frame("Events (Cup - Day 1)");
        };
        JFrame monitor = onEdt(open);
        // The monitor window starts with the interval typed in the main window's row.
        assertEquals("7", onEdt(() -> all(monitor, JTextField.class).get(0).getText()));
        new Robot().waitForIdle();
        int idWidth = onEdt(() ->
        {
            // validate and doLayout apply the new bounds and the preferred column width before the
            // close, so the width read afterwards is the laid-out one that should be kept.
            monitor.setBounds(150, 120, 520, 340);
            monitor.validate();
            JTable table = all(monitor, JTable.class).get(0);
            table.getColumn("Id").setPreferredWidth(90);
            table.doLayout();
            monitor.dispatchEvent(new WindowEvent(monitor, WindowEvent.WINDOW_CLOSING));
            return table.getColumn("Id").getWidth();
        });
        // Not displayable means the close disposed the window.
        assertFalse(onEdt(monitor::isDisplayable));
        // Its refreshing stops, so the status line no longer counts down.
        Thread.sleep(1500);
        String status = onEdt(() -> status(monitor));
        // Two seconds apart is long enough for a running countdown to change the status text.
        Thread.sleep(2000);
        assertEquals(status, onEdt(() -> status(monitor)));

        // Reopening the same query must restore the bounds and Id column width that the closed
        // window had.
        JFrame next = onEdt(open);
        assertEquals(new Rectangle(150, 120, 520, 340), onEdt(next::getBounds));
        assertEquals(idWidth, onEdt(() -> all(next, JTable.class).get(0).getColumn("Id").getWidth()));
    }

    @Test
    void closingTheMainWindowSavesFieldsAndGeometryForTheNextStart() throws Exception
    {
        JFrame frame = start();
        // Without a window manager, X may report a window's first place after a move made before
        // it has settled, so the move waits for that.
        new Robot().waitForIdle();
        // A URL differing from the one in the properties file proves the field's edited text is
        // what gets saved.
        String url = DB_URL + "?connectTimeout=5000";
        doOnEdt(() ->
        {
            all(frame, JTextField.class).get(0).setText(url);
            frame.setBounds(130, 90, 610, 410);
            // DISPOSE_ON_CLOSE makes the closing event dispose the frame, whatever close action
            // the program set.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });

        Properties saved = new Properties();
        // Closing rewrote the same properties file that main was given.
        try (FileInputStream in = new FileInputStream(dir.resolve("olamonitor.properties").toFile()))
        {
            saved.load(in);
        }
        assertEquals(url, saved.getProperty("DB_URL"));

        // Restarts from the saved file alone; the new window must show the saved URL and bounds.
        main(dir.resolve("olamonitor.properties"));
        JFrame next = onEdt(() -> frame(TITLE));
        assertEquals(url, onEdt(() -> all(next, JTextField.class).get(0).getText()));
        assertEquals(new Rectangle(130, 90, 610, 410), onEdt(next::getBounds));
    }

    private JFrame start(String... properties) throws Exception
    {
        main(properties(properties));
        return onEdt(() -> frame(TITLE));
    }

    /** Writes the properties file; later lines override the defaults of the earlier ones. */
    private Path properties(String... lines) throws Exception
    {
        // Defaults come first, so any extra line with the same key comes later and wins when the
        // file is loaded; QUERY_FILE stays relative to the working directory.
        List<String> all = new ArrayList<>(List.of("DB_URL=" + DB_URL, "DB_USER=" + USER, "DB_PASSWORD=" + PASSWORD,
                "QUERY_FILE=queries.xml", "USERQUERY_FILE=" + dir.resolve("userqueries.xml")));
        all.addAll(Arrays.asList(lines));
        // Always the same file name, replaced on each call.
        return Files.write(dir.resolve("olamonitor.properties"), all);
    }

    private Path query(String file, String attributes, String... queries) throws Exception
    {
        // Wraps the query elements in a single queries root with the given attributes, one per
        // line.
        return Files.writeString(dir.resolve(file), "<queries " + attributes + ">" + String.join("\n", queries) + "</queries>");
    }

    private static void main(Path properties)
    {
        // The properties file's path is the program's only argument.
        OLAMonitor.main(new String[] { properties.toString() });
    }

    private static void execute(String sql, Object... values) throws Exception
    {
        try (Connection connection = DriverManager.getConnection(DB_URL, USER, PASSWORD);
                PreparedStatement statement = connection.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                // Parameters are numbered from 1, so values[0] binds to the first question mark.
                statement.setObject(i + 1, values[i]);
            }
            statement.execute();
        }
    }

    /** Counts the server's connections that use the test database. */
    private static long connections() throws Exception
    {
        try (Connection connection = DriverManager.getConnection(SERVER, USER, PASSWORD);
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = ?"))
        {
            // Counts every connection that has the test database selected, so the connect test can
            // wait for the program to close all of its own connections.
            statement.setString(1, "olamonitor_test");
            ResultSet rs = statement.executeQuery();
            rs.next();
            return rs.getLong(1);
        }
    }

    private static void doOnEdt(Runnable run) throws Exception
    {
        // An exception thrown by run reaches the caller as an InvocationTargetException, which the
        // start-failure assertion relies on.
        SwingUtilities.invokeAndWait(run);
    }

    private static <T> T onEdt(Callable<T> call) throws Exception
    {
        FutureTask<T> task = new FutureTask<>(call);
        // FutureTask catches what the call throws, so invokeAndWait returns normally and task.get
        // rethrows it inside an ExecutionException.
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Checks every 100 ms on the dispatch thread and fails the test once ten seconds have
        // passed.
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition))
        {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    /** Waits for the error dialog, closes it and returns its message. */
    private static String dismissDialog() throws Exception
    {
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
        return onEdt(() ->
        {
            // Takes the first showing dialog; tests that expect two dismiss them one at a time.
            JDialog dialog = (JDialog) Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof JDialog && w.isShowing()).findFirst().get();
            // The message is taken from the dialog's option pane.
            String message = String.valueOf(all(dialog, JOptionPane.class).get(0).getMessage());
            dialog.dispose();
            return message;
        });
    }

    private static JFrame frame(String title)
    {
        // Only showing frames with exactly this title match, so disposed monitor windows with the
        // same title are skipped.
        return (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && title.equals(f.getTitle()))
                .findFirst().orElseThrow(() -> new AssertionError("no window " + title));
    }

    /** Column 0 of a query row is its name, then come the interval field, Info and Start. */
    private static Component row(JFrame frame, String query, int column)
    {
        // Finds the query's name label by exact text, then returns the component that sits column
        // places after it in the same panel.
        JLabel name = all(frame, JLabel.class).stream().filter(l -> query.equals(l.getText())).findFirst().get();
        Container panel = name.getParent();
        return panel.getComponent(Arrays.asList(panel.getComponents()).indexOf(name) + column);
    }

    /** Stands for the user leaving the field: the program's own focus listener is told. */
    private static void leave(JTextField field) throws Exception
    {
        doOnEdt(() ->
        {
            for (FocusListener listener : field.getFocusListeners())
            {
                // Only listeners whose class is OLAMonitor or one of its nested classes are told,
                // so Swing's own focus handling is left out.
                if (listener.getClass().getName().startsWith(OLAMonitor.class.getName()))
                {
                    listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
                }
            }
        });
    }

    private static List<String> items(JComboBox<?> box)
    {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < box.getItemCount(); i++)
        {
            items.add(box.getItemAt(i).toString());
        }
        return items;
    }

    private static List<Object> column(JTable table, String name)
    {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++)
        {
            // The column is found by its header name, so the values come from the named column
            // wherever it sits.
            values.add(table.getValueAt(row, table.getColumn(name).getModelIndex()));
        }
        return values;
    }

    private static List<String> labels(Container container)
    {
        // Text of every label, depth first, in the same order as all returns them.
        return all(container, JLabel.class).stream().map(JLabel::getText).toList();
    }

    /** The status line is the monitor window's last label. */
    private static String status(JFrame monitor)
    {
        List<String> labels = labels(monitor);
        // Assumes at least one label; an empty window would throw here.
        return labels.get(labels.size() - 1);
    }

    /**
     * Searches depth first through every nested container, and a matching container is listed
     * before its own children.
     */
    private static <T extends Component> List<T> all(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child))
            {
                found.add(type.cast(child));
            }
            if (child instanceof Container inner)
            {
                found.addAll(all(inner, type));
            }
        }
        return found;
    }
}
