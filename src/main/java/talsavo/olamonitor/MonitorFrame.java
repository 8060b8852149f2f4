/*
 * Opens a window that runs a SQL query for one race, shows the rows in a sortable table and reruns
 * the query on a countdown. The constructor first runs the query with LIMIT 1 to read column
 * labels and Java class names, builds the table model from them, restores window bounds and column
 * widths from preferences, then starts a daemon thread. That thread fetches all rows over a shared
 * connection, hands them to the event dispatch thread for display, updates a status line each
 * second and rereads the editable interval field on every pass. Closing the window sets a volatile
 * flag and saves geometry; the thread then leaves its loop and closes the connection.
 */
package talsavo.olamonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class MonitorFrame extends JFrame
{
	private static final long serialVersionUID = 1L;
    /**
     * Written on the event dispatch thread by the closing listener and read by the update thread;
     * volatile so the loop sees the change and stops after its current pass.
     */
    private volatile boolean isClosed = false;
    
    private final String DB_URL;
    private final String DB_USER;
    private final String DB_PASSWORD;
    /**
     * Holds the query with the race id already substituted; getSQLResultSet may append " LIMIT 1",
     * so the query must accept a trailing LIMIT clause.
     */
    private final String SQL_QUERY;

    /**
     * Opened lazily by getConnection and reopened when invalid; used by the constructor for the
     * metadata probe, then by the update thread, which closes it when the window closes.
     */
    private Connection _connection = null;

    public MonitorFrame(String title, String dbURL, String dbUser, String dbPassword, String sqlQuery, int refreshInterval, ComboItem comboItem)
	{
		super(title + " (" + comboItem.toString() + ")");

        this.DB_URL = dbURL;
        this.DB_USER = dbUser;
        this.DB_PASSWORD = dbPassword;
        // Every "@eventRaceId" is replaced by the id as plain text, e.g. id 42 turns "WHERE race =
        // @eventRaceId" into "WHERE race = 42".
        this.SQL_QUERY = sqlQuery.replace("@eventRaceId", String.valueOf(comboItem.getEventRaceId()));

		// One preferences node per title, so windows with the same title share saved geometry and
		// column widths.
		Preferences prefs = Preferences.userNodeForPackage(MonitorFrame.class).node(title);

		int x = prefs.getInt("windowX", 100);
		int y = prefs.getInt("windowY", 100);
        int width = prefs.getInt("windowWidth", 400);
        int height = prefs.getInt("windowHeight", 300);
        this.setPreferredSize(new Dimension(width, height));
        // The defaults of 100,100 and 400x300 apply only when nothing has been saved yet for this
        // title.
        this.setBounds(x, y, width, height);
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Get result set metadata
        ResultSetMetaData rsmd = getResultMetaData();
        
        // Retrieve column names and store them for later use
        List<String> columnNames = getColumnNames(rsmd);
        
        // Retrieve column class names and store them for later use
        HashMap<Integer, String> columnClasses = getColumnClasses(rsmd);
        
        // Create JTable with data
        JTable table = this.createTable(columnNames, columnClasses);
        
        // Create TableRowSorter to allow sorting
        TableRowSorter<TableModel> sorter = new TableRowSorter<>(table.getModel());
        table.setRowSorter(sorter);
        
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++)
        {
            // Zero means no saved width, so that column keeps its default; widths are keyed by
            // position, so a query with reordered columns gets the old widths by index.
            int cw = prefs.getInt("column" + i + "Width", 0);
            
            if (cw != 0)
            {
                table.getColumnModel().getColumn(i).setPreferredWidth(cw);
            }
        }

        this.addWindowListener(new WindowAdapter()
        {
        	@Override
        	public void windowClosing(WindowEvent e)
        	{
        		// Set first so the update thread leaves its loop; a query already running still
        		// finishes that pass.
        		isClosed = true;
        		
                prefs.putInt("windowX", getX());
                prefs.putInt("windowY", getY());
                prefs.putInt("windowWidth", getWidth());
                prefs.putInt("windowHeight", getHeight());

            	for (int i = 0; i < table.getColumnModel().getColumnCount(); i++)
                {
                	// Saved under the same "columnNWidth" keys the constructor reads back.
                	prefs.putInt("column" + i + "Width", table.getColumnModel().getColumn(i).getWidth());
                }
        	}
        });

        JPanel intervalPanel = new JPanel();
        intervalPanel.add(new JLabel("Refresh Interval"));

        JTextField refreshTextField = new JTextField(5);
        // The update thread rereads this text every second, so a typed value takes effect without
        // reopening the window.
        refreshTextField.setText(Integer.toString(refreshInterval));
        intervalPanel.add(refreshTextField);

        this.add(intervalPanel, BorderLayout.NORTH);
        this.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BorderLayout());

        JLabel status = new JLabel();       
        statusPanel.add(status, BorderLayout.SOUTH);
        this.add(statusPanel, BorderLayout.SOUTH);
        
        // pack sizes the frame from the preferred size set from the saved width and height.
        this.pack();
        this.setVisible(true);

        // Refresh table data periodically
        refreshDataPeriodically(table, status, columnNames, refreshInterval, refreshTextField);
	}
   
	/**
	 * Builds a model whose column classes come from the JDBC class names, so sorting and rendering
	 * follow the database types.
	 */
	private JTable createTable(List<String> columnNames, HashMap<Integer, String> columnClasses)
	{
		// Create a DefaultTableModel to hold the data
        DefaultTableModel model = new DefaultTableModel(columnNames.toArray(new String[columnNames.size()]), 0) {
            @Override
            public Class<?> getColumnClass(int column) {
                try
				{
					return Class.forName(columnClasses.get(column));
				}
				catch (ClassNotFoundException e)
				{
					// A class name that cannot be loaded falls back to String, so that column is
					// sorted as text.
					return String.class;
				}
            }
        };
        
        // The JTable uses the table model to manage the data
        JTable table = new JTable(model)
        {
        	private static final long serialVersionUID = 1L;

            // While the user is not dragging a column edge and all columns have their
            // preferred widths, let the last column take up the remaining width
            @Override
            public void doLayout()
            {
                // Skipped while the user drags a column edge, so manual resizing uses the default
                // layout.
                if (tableHeader != null && tableHeader.getResizingColumn() == null)
                {
                    TableColumnModel tcm = getColumnModel();
                    boolean correctWidth = true;
        
                    for (int i = 0; i < tcm.getColumnCount(); i++)
                    {
                        TableColumn tc = tcm.getColumn(i);
                        // Stays true only if every column currently has exactly its preferred
                        // width.
                        correctWidth &= tc.getWidth() == tc.getPreferredWidth();
                    }
                    
                    if (correctWidth)
                    {
                        TableColumn last = tcm.getColumn(tcm.getColumnCount() - 1);
                        int minWidth = last.getMinWidth();
                        // Example: viewport 500 wide, columns 120+80+200 = 400, delta 100, so the
                        // last column grows from 200 to 300; a negative delta shrinks it instead.
                        int delta = getParent().getWidth() - tcm.getTotalColumnWidth();
                        
                        // If shrinking the last column would push it below its minimum, the
                        // default layout runs and its widths are recorded as preferred, so the
                        // next pass finds all widths matching again.
                        if (last.getWidth() + delta < minWidth)
                        {
                            super.doLayout();
        
                            for (int col = 0; col < tcm.getColumnCount(); col++)
                            {
                                TableColumn tc = tcm.getColumn(col);
                                tc.setPreferredWidth(tc.getWidth());
                            }
                            return;
                        }
        
                        last.setPreferredWidth(last.getPreferredWidth() + delta);
                        last.setWidth(last.getPreferredWidth());
                        return;
                    }
                }
         
                super.doLayout();
            }
        };
        
        // Keeps the existing columns when refreshTable replaces the data, so widths and column
        // order survive each refresh.
        table.setAutoCreateColumnsFromModel(false);
        
		return table;
	}

	private ResultSetMetaData getResultMetaData()
	{
		ResultSetMetaData rsmd;
		
		try
		{
			// The LIMIT 1 probe is only for the column metadata.
			ResultSet rs = getSQLResultSet(false);	        
	        rsmd = rs.getMetaData();
	        // Only the statement is closed; the shared connection stays open for the update
	        // thread.
	        rs.getStatement().close();
		}
		catch (SQLException e)
		{
			// The window cannot show a query that fails, so its error ends the constructor.
			throw new RuntimeException(e);
		}
		
		return rsmd;
	}

	private List<String> getColumnNames(ResultSetMetaData rsmd)
	{
        List<String> columnNames = new ArrayList<>();

		try
		{
			int columnCount = rsmd.getColumnCount();
	        
	        for (int i = 1; i <= columnCount; i++)
	        {
	            // Labels include AS aliases; JDBC indices start at 1. On an error the names read
	            // so far are returned, possibly none.
	            columnNames.add(rsmd.getColumnLabel(i));
	        }

	        return columnNames;
		}
		catch (SQLException e)
		{
			return columnNames;
		}
	}

	private HashMap<Integer, String> getColumnClasses(ResultSetMetaData rsmd)
	{
        HashMap<Integer, String> columnClasses = new HashMap<>();

		try
		{
			int columnCount = rsmd.getColumnCount();
	        
	        for (int i = 0; i < columnCount; i++)
	        {
	            // Keys are 0-based to match model column indices, while JDBC asks for index i + 1.
	            columnClasses.put(i, rsmd.getColumnClassName(i + 1));
	        }

	        return columnClasses;
		}
		catch (SQLException e)
		{
			return columnClasses;
		}
	}
	
	private void refreshDataPeriodically(JTable table, JLabel status, List<String> columnNames, int refreshInterval, JTextField refreshTextField)
	{
        // Refresh table data periodically
        Thread updateThread = new Thread(() ->
        {
            int lastRefreshInterval = refreshInterval;
            // Starts at zero so the first pass queries at once.
            int timeToRefresh = 0;
            int rows = 0;

            while (!isClosed)
            {
                try
                {
                    // Refresh table
                    if (timeToRefresh <= 0)
                    {                        
                        // Read all rows of the query result
                        ResultSet rs = getSQLResultSet(true);
        
                        List<Object[]> data = new ArrayList<>();
                        while (rs.next())
                        {
                        	List<Object> rowAsList = new ArrayList<>();
                        	
                            for (String columnName : columnNames)
                            {
                            	// Values are read by label, in the same order as the header
                            	// columns.
                            	rowAsList.add(rs.getObject(columnName));
                            }
                            
                            data.add(rowAsList.toArray());
                        }
                        rs.getStatement().close();
                        
                        // The rows go to the event dispatch thread as a fresh array, separate from
                        // the list this thread builds.
                        Object[][] rowArray = data.toArray(new Object[data.size()][]);
                        
                        // Update table on event dispatch thread
                        SwingUtilities.invokeLater(() -> {
                            refreshTable(table, rowArray, columnNames);
                        });
                        
                        // The countdown restarts from the interval read on the previous pass.
                        timeToRefresh = lastRefreshInterval;
                        rows = data.size();
                    }
                    
                    int newRefreshInterval;

                    try
                    {
                        newRefreshInterval = Integer.parseInt(refreshTextField.getText());
                    }
                    catch (NumberFormatException e)
                    {
                        // Keep the previous interval on invalid input
                        newRefreshInterval = lastRefreshInterval;
                    }

                    lastRefreshInterval = newRefreshInterval;
                    
                    // Lowering the interval cuts the running countdown at once; raising it applies
                    // only after the next refresh. Example: countdown at 25, typing 10 makes it
                    // 10, while typing 60 leaves 25 and the refresh after that waits 60.
                    if (newRefreshInterval < timeToRefresh)
                    {
                        timeToRefresh = newRefreshInterval;
                    }
                    
                    final int finalTimeToRefresh = timeToRefresh;
                    final int finalNumberOfRows = rows;
                    
                    SwingUtilities.invokeLater(() -> status.setText(finalNumberOfRows + " rows. " +
                    		finalTimeToRefresh + " seconds to refresh."));

                    Thread.sleep(1000);
                    
                    // The status shows the value before this decrement; with an interval of 0 or
                    // less the countdown reaches zero every pass, so the query reruns each second.
                    timeToRefresh--;
                }
                catch (SQLException | InterruptedException e)
                {
                    // The loop keeps running after an error and tries the query again after the
                    // interval, waiting at least one pass.
                    e.printStackTrace();
                    timeToRefresh = Math.max(lastRefreshInterval, 1);
                }
            }

            // The window is closed, so its connection is no longer needed.
            try
            {
                _connection.close();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        });

        // Daemon, so this thread alone does not keep the JVM running.
        updateThread.setDaemon(true);
        updateThread.start();
	}
	
	private ResultSet getSQLResultSet(boolean all) throws SQLException
	{
        Connection connection = getConnection();
        Statement statement = connection.createStatement();
        String query = SQL_QUERY;
        if (!all)
        {
        	query += " LIMIT 1";
        }

        return statement.executeQuery(query);
	}
	
	private Connection getConnection() throws SQLException
	{
		// isValid waits up to one second; a missing or invalid connection, including one already
		// closed, is replaced by a new one.
		if (_connection == null || !_connection.isValid(1))
		{
			_connection = DriverManager.getConnection(this.DB_URL, this.DB_USER, this.DB_PASSWORD);
		}
		
		return _connection;
	}

	/**
	 * Replaces all rows while keeping the user's sort order.
	 */
	private static void refreshTable(JTable table, Object[][] rowArray, List<String> columnNames)
	{		
        RowSorter<? extends TableModel> sorter = table.getRowSorter();
        // setDataVector signals a structure change, which resets the sorter's keys, so they are
        // saved here and reapplied after the new data is in place.
        List<? extends RowSorter.SortKey> sortKeys = sorter.getSortKeys();

        // Update existing table with new data			
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        model.setRowCount(0);
        model.setDataVector(rowArray, columnNames.toArray(new String[columnNames.size()]));

        // Set the sort keys back to the row sorter
        sorter.setSortKeys(sortKeys);

        model.fireTableDataChanged();		
	}

}
