/*
 * Swing desktop tool that connects to a database over JDBC and lists monitoring queries read from
 * XML files; each listed query can be opened in its own MonitorFrame. Startup reads a properties
 * file and builds the main frame with connection fields, an event race combo box and a query
 * panel, then tries to load. Each load reads the OLA and server versions, fills the combo box with
 * event races, parses the common query file and the user query files, and keeps only the queries
 * whose version bounds fit. Editing a connection field clears the combo box and the query rows, so
 * the next focus loss connects again. All state sits in static fields used on the Swing event
 * thread; closing the window writes the connection settings to the properties file and the window
 * bounds to user preferences.
 */
package talsavo.olamonitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OLAMonitor {
	private static final String DEFAULT_QUERY_FILE = "queries.xml";
	private static final String DEFAULT_USERQUERY_FILE = "userqueries.xml";
	private static final int DEFAULT_REFRESH_INTERVAL = 30;
	private static final String DEFAULT_PROPERTY_FILE = "olamonitor.properties";
	private static final String QUERY_FILE_PROPERTY = "QUERY_FILE";
	private static final String USERQUERY_FILE_PROPERTY = "USERQUERY_FILE";
	private static final String DB_URL_PROPERTY = "DB_URL";
	private static final String DB_USER_PROPERTY = "DB_USER";
	private static final String DB_PASSWORD_PROPERTY = "DB_PASSWORD";
	private static final String DB_DEFAULT_URL = "jdbc:mysql://server:3306/database";
	/**
	 * Shared settings, filled once from propertyFile at startup, read for the connection and query
	 * file defaults, and written back on close with the other keys kept.
	 */
	private static final Properties properties = new Properties();

	private static JTextField dbURLTextField;
	private static JTextField dbUserTextField;
	private static JPasswordField dbPasswordTextField;
	private static JComboBox <ComboItem> erComboBox;
	private static JPanel contentPanel; 
	private static JPanel marginPanel;
	private static JPanel queryPanel;
	private static JPanel dbPanel;
	private static JFrame mainFrame;
	private static Preferences prefs;
	/**
	 * Set by loadEventRacesAndQueries and read by isQueryApplicable, so a load must read the
	 * versions before loadQueries filters by them.
	 */
	private static int olaVersion;
	private static String mysqlVersion;
	/**
	 * Stays null until a common query file parses, and createQueryRows skips a null value.
	 */
	private static Queries commonqueries;
	private static List <Queries> userqueries;
	private static String propertyFile;
	private static JLabel connectionMessageLabel;

	/**
	 * A first argument replaces the default properties path; the UI is built on the Swing event
	 * thread because every Swing call here expects that thread.
	 */
	public static void main(String[] args) {
		propertyFile = DEFAULT_PROPERTY_FILE;
		if (args.length > 0) {
			propertyFile = args[0];
		}
		SwingUtilities.invokeLater(OLAMonitor::createMainFrame);
	}

	private static void createMainFrame() {
		
		// Properties must be loaded before the text fields are filled from them.
		loadProperties();
		mainFrame = new JFrame("OLA Monitor (2024-09-22)");
		contentPanel = new JPanel(new BorderLayout());
		marginPanel = new JPanel();
		dbPanel = new JPanel();
		dbURLTextField = new JTextField(40);
		dbUserTextField = new JTextField(40);
		dbPasswordTextField = new JPasswordField(40);
		erComboBox = new JComboBox <>();
		connectionMessageLabel = new JLabel();
		queryPanel = new JPanel();

		// Fenstereigenschaften konfigurieren
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Runs after mainFrame exists because it sets the frame's bounds and preferred size.
		loadPreferences();
		
		// Listener um Änderungen des URL abzufangen
		addRefreshEventRacesHandler(dbURLTextField);
		// The listeners are attached before the text is set, so this insert fires handleDbChange,
		// which clears the combo box and query panel while they are still empty.
		dbURLTextField.setText(properties.getProperty(DB_URL_PROPERTY, DB_DEFAULT_URL));		

		// Listener um Änderungen des Benutzernams abzufangen
		addRefreshEventRacesHandler(dbUserTextField);
		dbUserTextField.setText(properties.getProperty(DB_USER_PROPERTY, ""));		
		
		// Listener um Änderungen des Passworts abzufangen
		addRefreshEventRacesHandler(dbPasswordTextField);
		dbPasswordTextField.setText(properties.getProperty(DB_PASSWORD_PROPERTY, ""));
		// DB Optionen
		dbPanel.setLayout(new GridBagLayout());
		// GridBag Constraints for label column (column 0)
		GridBagConstraints constraintsLabelColumn = new GridBagConstraints();
		constraintsLabelColumn.fill = GridBagConstraints.NONE;
		constraintsLabelColumn.weightx = 0;
		constraintsLabelColumn.weighty = 0;
		constraintsLabelColumn.insets = new Insets(0, 0, 0, 10);
		constraintsLabelColumn.anchor = GridBagConstraints.WEST;
		// GridBag Constraints for entry column (column 1)
		GridBagConstraints constraintsDataColumn = new GridBagConstraints();
		constraintsDataColumn.fill = GridBagConstraints.HORIZONTAL;
		constraintsDataColumn.weightx = 1;
		constraintsDataColumn.weighty = 0;
		// GridBag Constraints for label row (row 4)
		GridBagConstraints constraintsMessageRow = new GridBagConstraints();
		constraintsMessageRow.fill = GridBagConstraints.NONE;
		constraintsMessageRow.weightx = 0;
		constraintsMessageRow.weighty = 0;
		constraintsMessageRow.insets = new Insets(10, 0, 0, 0);
		constraintsMessageRow.anchor = GridBagConstraints.CENTER;
		// Add Components to dbPanel
		addComponent(dbPanel,new JLabel("Database URL"), constraintsLabelColumn, 0, 0, 1, 1);
		addComponent(dbPanel,dbURLTextField, constraintsDataColumn, 1, 0, 1, 1);
		addComponent(dbPanel,new JLabel("Database Username"), constraintsLabelColumn, 0, 1, 1, 1);
		addComponent(dbPanel,dbUserTextField, constraintsDataColumn, 1, 1, 1, 1);
		addComponent(dbPanel,new JLabel("Database Password"), constraintsLabelColumn, 0, 2, 1, 1);
		addComponent(dbPanel,dbPasswordTextField, constraintsDataColumn, 1, 2, 1, 1);
		addComponent(dbPanel,new JLabel("Selected Event Race"), constraintsLabelColumn, 0, 3, 1, 1);
		addComponent(dbPanel,erComboBox, constraintsDataColumn, 1, 3, 1, 1);
		addComponent(dbPanel,connectionMessageLabel, constraintsMessageRow, 0, 4, 2, 1);
		
		// Query Optionen
		queryPanel.setLayout(new GridBagLayout());
		
		// Rand um die Panels erzeugen
		final int marginSize = 20;
		marginPanel.setBorder(BorderFactory.createEmptyBorder(marginSize, marginSize, marginSize, marginSize));
		// Stacks the database panel above the query panel; placing marginPanel at NORTH leaves any
		// extra window height empty below them.
		marginPanel.setLayout(new BoxLayout(marginPanel, BoxLayout.Y_AXIS));
		marginPanel.add(dbPanel);
		marginPanel.add(queryPanel);
		// Add Components to contentPanel
		contentPanel.add(marginPanel, BorderLayout.NORTH);
		mainFrame.add(contentPanel);
		
		// windowClosing listeners run before EXIT_ON_CLOSE ends the process, so the settings are
		// saved on each normal close.
		mainFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				saveProperties();
				savePreferences();
			}
			
			private void savePreferences() {
				prefs.putInt("windowX", mainFrame.getX());
				prefs.putInt("windowY", mainFrame.getY());
				prefs.putInt("windowWidth", mainFrame.getWidth());
				prefs.putInt("windowHeight", mainFrame.getHeight());
			}
		});
		
		// First connection attempt with the loaded settings; if it fails, only the message label
		// is set and the rows appear after a later focus loss.
		loadEventRacesAndQueries();
		
		// Fenster anzeigen
		mainFrame.pack();
		mainFrame.setVisible(true);
	}

	/**
	 * The constraints object is shared across calls and changed in place; this works because
	 * GridBagLayout stores a copy of the constraints when a component is added.
	 */
	private static void addComponent(Container container, Component component, 
			GridBagConstraints constraints, int gridx, int gridy, int gridwidth, int gridheight) {
		constraints.gridx = gridx;
		constraints.gridy = gridy;
		constraints.gridwidth = gridwidth;
		constraints.gridheight = gridheight;
		container.add(component, constraints);
		}
	
	/**
	 * Rows are numbered in one sequence: row 0 is the header, then the common queries, then each
	 * user file in the order it was listed, each call returning the next free row.
	 */
	private static void fillQueryPanel() {
		int rowNumber = 0;
		// GridBag Constraints for header row (report selection  and refresh interval time)
		GridBagConstraints constraintsHeaderRow = new GridBagConstraints();
		constraintsHeaderRow.fill = GridBagConstraints.NONE;
		constraintsHeaderRow.weightx = 0;
		constraintsHeaderRow.weighty = 0;
		constraintsHeaderRow.insets = new Insets(10, 5, 0, 5);
		// GridBag Constraints for filler column
		GridBagConstraints constraintsFillColumn = new GridBagConstraints();
		constraintsFillColumn.fill = GridBagConstraints.HORIZONTAL;
		constraintsFillColumn.weightx = 1;
		constraintsFillColumn.weighty = 0;

		// The only header label sits in column 1, above the refresh interval fields; the empty
		// label in column 4 has weightx 1 and takes all spare width, so columns 0 to 3 stay packed
		// to the left.
		addComponent(queryPanel, new JLabel("Refresh interval"), constraintsHeaderRow, 1, rowNumber, 1, 1);
		addComponent(queryPanel, new JLabel(), constraintsFillColumn, 4, rowNumber, 1, 1);
		rowNumber++;
		rowNumber = createQueryRows(rowNumber, commonqueries);		
		for(Queries queries : userqueries) {
			rowNumber = createQueryRows(rowNumber, queries);
		}
	}
	
	/**
	 * Returns the next free row: a null Queries adds nothing, and a non-empty one adds a heading
	 * row plus one row per query.
	 */
	private static int createQueryRows(int rowNumber, Queries queries) {
		if (queries != null) {
			if (!queries.getQueries().isEmpty()) {
			GridBagConstraints constraintsQueryFileColumn = new GridBagConstraints();
			constraintsQueryFileColumn.fill = GridBagConstraints.HORIZONTAL;
			constraintsQueryFileColumn.weightx = 0;
			constraintsQueryFileColumn.weighty = 0;
			constraintsQueryFileColumn.insets = new Insets(3, 0, 0, 5);
			constraintsQueryFileColumn.anchor = GridBagConstraints.WEST;
			// Heading text, e.g. file queries.xml with no date attribute gives "Queries
			// (queries.xml)"; with a date the date follows after " - ".
			String queryString = "Queries";
			queryString += " (" + queries.getFilename() ;
			if (!queries.getDate().isEmpty()) {
				queryString += " - " + queries.getDate();
			}
			queryString += ")";
			// The heading spans columns 0 to 3, across the name, interval and both button columns.
			addComponent(queryPanel, new JLabel(queryString), constraintsQueryFileColumn, 0, rowNumber, 4, 1);
				rowNumber++;
			}
			for (Query query : queries.getQueries()) {
				JButton infoButton = new JButton("Info");
				JButton openWindowButton = new JButton("Start");
				// Each row has its own interval field, pre-filled from the query; the Start
				// handler reads it only when clicked.
				JTextField refreshTextField = new JTextField(5);
				refreshTextField.setText(Integer.toString(query.getRefreshInterval()));
				openWindowButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A text that isInteger rejects, e.g. "" or "abc", falls back to
						// DEFAULT_REFRESH_INTERVAL (30); any int-parsable text, such as "15", is
						// used as it stands.
						String ri = refreshTextField.getText();
						int refreshTime = DEFAULT_REFRESH_INTERVAL;
						if (isInteger(ri)) {
							refreshTime = Integer.parseInt(ri);
						}
						// Fenster für Überwachung erzeugen
						createChildFrame(query.getName(), query.getSql(), refreshTime);
					}
				});
				infoButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Opens a separate read-only window showing the description with word
						// wrap, about 10 rows by 100 columns before packing.
						JFrame infoFrame = new JFrame(query.getName());
						JTextArea textArea = new JTextArea(query.getDescription(), 10, 100);
						textArea.setEditable(false);
						textArea.setLineWrap(true);
						textArea.setWrapStyleWord(true);
						infoFrame.add(new JScrollPane(textArea));
						infoFrame.pack();
						infoFrame.setVisible(true);
					}
				});
				// GridBag Constraints for report column
				GridBagConstraints constraintsQueryRowReportColumn = new GridBagConstraints();
				constraintsQueryRowReportColumn.fill = GridBagConstraints.HORIZONTAL;
				constraintsQueryRowReportColumn.weightx = 0;
				constraintsQueryRowReportColumn.weighty = 0;
				constraintsQueryRowReportColumn.insets = new Insets(3, 0, 0, 5);
				constraintsQueryRowReportColumn.anchor = GridBagConstraints.WEST;
				// GridBag Constraints for refresh time column
				GridBagConstraints constraintsQueryRowRefreshColumn = new GridBagConstraints();
				constraintsQueryRowRefreshColumn.fill = GridBagConstraints.HORIZONTAL;
				constraintsQueryRowRefreshColumn.weightx = 0;
				constraintsQueryRowRefreshColumn.weighty = 0;
				constraintsQueryRowRefreshColumn.insets = new Insets(3, 5, 0, 5);
				constraintsQueryRowRefreshColumn.anchor = GridBagConstraints.WEST;
				// GridBag Constraints for info button
				GridBagConstraints constraintsQueryRowInfoColumn = new GridBagConstraints();
				constraintsQueryRowInfoColumn.fill = GridBagConstraints.NONE;
				constraintsQueryRowInfoColumn.weightx = 0;
				constraintsQueryRowInfoColumn.weighty = 0;
				constraintsQueryRowInfoColumn.insets = new Insets(3, 5, 0, 5);
				// GridBag Constraints for start button
				GridBagConstraints constraintsQueryRowStartColumn = new GridBagConstraints();
				constraintsQueryRowStartColumn.fill = GridBagConstraints.NONE;
				constraintsQueryRowStartColumn.weightx = 0;
				constraintsQueryRowStartColumn.weighty = 0;
				constraintsQueryRowStartColumn.insets = new Insets(3, 5, 0, 0);
		
				// Columns per query row: 0 name, 1 refresh interval, 2 Info, 3 Start.
				addComponent(queryPanel, new JLabel(query.getName()), constraintsQueryRowReportColumn, 0, rowNumber, 1, 1);
				addComponent(queryPanel, refreshTextField, constraintsQueryRowRefreshColumn, 1, rowNumber, 1, 1);
				addComponent(queryPanel, infoButton, constraintsQueryRowInfoColumn, 2, rowNumber, 1, 1);
				addComponent(queryPanel, openWindowButton, constraintsQueryRowStartColumn, 3, rowNumber, 1, 1);
				rowNumber++;
			}
		}
		return rowNumber;
	}
	
	/**
	 * Defaults give a 600 x 300 window at (100, 100); setting the preferred size as well makes the
	 * later pack() calls keep the stored size rather than the content's size.
	 */
	private static void loadPreferences() {
		prefs = Preferences.userNodeForPackage(OLAMonitor.class);
		int x = prefs.getInt("windowX", 100);
		int y = prefs.getInt("windowY", 100);
		int width = prefs.getInt("windowWidth", 600);
		int height = prefs.getInt("windowHeight", 300);
		mainFrame.setPreferredSize(new Dimension(width, height));
		mainFrame.setBounds(x, y, width, height);
	}

	/**
	 * Reloads both query sets on every successful connection, so each load filters by the current
	 * versions.
	 */
	private static void loadQueries() {
		String queryFile = properties.getProperty(QUERY_FILE_PROPERTY, DEFAULT_QUERY_FILE);
		try {
			// If this throws, a dialog is shown and commonqueries keeps its earlier value, which
			// is null before any file has parsed.
			commonqueries = loadQueriesFromFile(queryFile);
		} catch (ParserConfigurationException | SAXException e) {
			JOptionPane.showMessageDialog(mainFrame, "Unable to parse file " + queryFile + ": " + e.getMessage(),
					"Query file", JOptionPane.ERROR_MESSAGE);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(mainFrame, "Unable to open file " + queryFile + ": " + e.getMessage(),
					"Query file", JOptionPane.ERROR_MESSAGE);
		}
		userqueries = new ArrayList<Queries>();
		String userQueryProperty = properties.getProperty(USERQUERY_FILE_PROPERTY, DEFAULT_USERQUERY_FILE);
		// Several user files are separated by semicolons, e.g. "a.xml;b.xml" gives two files,
		// while the default gives the single file userqueries.xml.
		String[] userQueryFiles = userQueryProperty.split(";"); 
		for (String userQueryFile : userQueryFiles) {
			try {
				// A user file that fails to parse shows a dialog and is skipped; a missing or
				// unreadable one is skipped without a message.
				userqueries.add(loadQueriesFromFile(userQueryFile));
			} catch (ParserConfigurationException | SAXException e) {
				JOptionPane.showMessageDialog(mainFrame, "Unable to parse file " + userQueryFile + ": " + e.getMessage(),
						"User query file", JOptionPane.ERROR_MESSAGE);
			} catch (IOException e) {
				// Im Gegensatz zum Standard-Query-File ist das User-Query-File nicht notwendig
			}
		}
	}
	
	/**
	 * The file name is recorded before parsing so the heading can show it; parse and read failures
	 * go to the caller.
	 */
	private static Queries loadQueriesFromFile(String queryFile) throws ParserConfigurationException, SAXException, IOException {
		Queries queries = new Queries();
		queries.setFilename(queryFile);
		File xmlFile = new File(queryFile);
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Keine externen Entities auflösen
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document document = dBuilder.parse(xmlFile);
		Element queriesElement = document.getDocumentElement();
		// Datum der Queries
		queries.setDate(queriesElement.getAttribute("date"));
		// Liste der Queries
		NodeList queryNodes = document.getElementsByTagName("query");
		for (int i = 0; i < queryNodes.getLength(); i++) {
			Element queryElement = (Element) queryNodes.item(i);
			Query query = new Query();
			query.setName(queryElement.getAttribute("name"));
			String refreshInterval = queryElement.getAttribute("refreshinterval");
			// A missing or non-numeric interval falls back to DEFAULT_REFRESH_INTERVAL.
			if (!isInteger(refreshInterval)) {
				refreshInterval = String.valueOf(DEFAULT_REFRESH_INTERVAL);
			}
			query.setRefreshInterval(Integer.parseInt(refreshInterval));
			// The regex matches a literal backslash followed by n, so an attribute written as
			// first\nsecond shows as two lines.
			query.setDescription(queryElement.getAttribute("description").replaceAll("\\\\n", System.getProperty("line.separator")));
			// The SQL is the element's full text content, including the text of any child
			// elements.
			query.setSql(queryElement.getTextContent());
			query.setMysqlMinVersion(queryElement.getAttribute("mysqlminversion"));
			String olaMinVersion = queryElement.getAttribute("olaminversion");
			// A missing or non-numeric lower bound becomes 0 and a missing upper bound becomes
			// Integer.MAX_VALUE, so an absent bound does not restrict the query.
			if (!isInteger(olaMinVersion)) {
				olaMinVersion = "0";
			}
			query.setOlaMinVersion(Integer.parseInt(olaMinVersion));
			String olaMaxVersion = queryElement.getAttribute("olamaxversion");
			if (!isInteger(olaMaxVersion)) {
				olaMaxVersion = String.valueOf(Integer.MAX_VALUE);
			}
			query.setOlaMaxVersion(Integer.parseInt(olaMaxVersion));
			// Only applicable queries are kept, so a file whose queries all fail the check gives
			// an empty list and no heading row.
			if (isQueryApplicable(query)) {
				queries.addQuery(query);
			}
		}
		return queries;
	}
	
	/**
	 * Both OLA version bounds are inclusive; the server version check runs only when the query
	 * names a minimum.
	 */
	private static boolean isQueryApplicable(Query query) {
		if (olaVersion < query.getOlaMinVersion()) {
			return false;
		}
		if (olaVersion > query.getOlaMaxVersion()) {
			return false;
		}
		if (query.getMysqlMinVersion().length() > 0) {
			// A suffix after '-', as in 10.11.19-MariaDB, is not a part of the version number.
			String[] mvParts = mysqlVersion.split("-")[0].split("\\.");
			String[] qvParts = query.getMysqlMinVersion().split("\\.");
			// Es darf nicht mehr Komponenten geben als die aktuelle MySQL-Version zur Verfügung hat
			if (qvParts.length > mvParts.length) {
				return false;
			}
			for (int i = 0; i < qvParts.length; i++) {
				// Wenn eine Komponente nicht numerisch ist
				if (!isInteger(qvParts[i]) || !isInteger(mvParts[i])) {
					return false;
				}
				// The first component that differs decides
				int qv = Integer.parseInt(qvParts[i]);
				int mv = Integer.parseInt(mvParts[i]);
				// Trace for server 8.0.35: minimum 8.0.4 compares 8=8, 0=0, then 4<35 and passes;
				// minimum 8.1 stops at 1 against 0 and fails.
				if (qv != mv) {
					return qv < mv;
				}				
			}
			// Every compared component was equal, e.g. minimum 8.0 against 8.0.35, so the server
			// meets the minimum.
			return true;
		}
		return true;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty text and values outside the
	 * int range, so all of these count as not an integer.
	 */
	private static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts any JTextField, which includes the password field; focus loss triggers a load, and
	 * text edits clear the loaded state so that the load really connects again.
	 */
	private static void addRefreshEventRacesHandler(JTextField targetTextField) {
		targetTextField.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				loadEventRacesAndQueries();
			}
			@Override
			public void focusGained(FocusEvent e) {
				// Nichts tun
			}
		});
		targetTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				handleDbChange();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				handleDbChange();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				// Nichts tun
			}
			private void handleDbChange() {
				// Emptying the combo box is what lets the next loadEventRacesAndQueries pass its
				// early return.
				erComboBox.removeAllItems();
				queryPanel.removeAll();
			}
		});
	}

	protected static void loadEventRacesAndQueries() {
		try {
			// Wenn die erComboBox bereits gefüllt ist, nichts tun
			if (erComboBox.getItemCount() > 0) {
				return;
			}
			// Verbinde mit der Datenbank
			Connection connection = DriverManager.getConnection(
					dbURLTextField.getText(),
					dbUserTextField.getText(),
					new String(dbPasswordTextField.getPassword()));

			// OLA Version abfragen
			String sql = """
			SELECT
				versionNumber AS OlaVersion, 
				Version() AS MysqlVersion 
			FROM version
			""";
			Statement statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(sql);
			while (resultSet.next()) {
				// If the version table has several rows, the values of the last row are kept.
				olaVersion = resultSet.getInt("OlaVersion");
				mysqlVersion = resultSet.getString("MysqlVersion");
			}
			
			// Event races abfragen
			sql = """ 
				SELECT 
					e.Name AS EventName, 
					er.Name AS EventRaceName, 
					er.eventRaceId 
				FROM events e 
				INNER JOIN eventraces er ON er.eventId = e.eventId 
				ORDER BY er.eventRaceId ASC
				""";
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
			while (resultSet.next()) {
				// Each item holds the race id and the label "EventName - EventRaceName", ordered
				// by ascending race id.
				erComboBox.addItem(
						new ComboItem(resultSet.getInt("eventRaceId"), 
								resultSet.getString("EventName") + " - " + resultSet.getString("EventRaceName")));
			}
			// Closing the connection also closes its statements and result sets.
			connection.close();
			// A single space rather than empty text keeps the message label's row height, so the
			// layout does not shift.
			connectionMessageLabel.setText(" ");
			// Runs after the versions were read above, since isQueryApplicable compares against
			// them.
			loadQueries();
			// With no event races the box stays empty, so each focus loss loads again, and the rows
			// of the earlier load are removed first.
			queryPanel.removeAll();
			fillQueryPanel();
			mainFrame.pack();
		} catch (SQLException e) {
			// On any SQL failure the combo box stays empty, so a later focus loss tries again.
			connectionMessageLabel.setText("Unable to connect to database using current settings");
		}
	}
	
	private static void loadProperties() {
		// A missing or unreadable file leaves properties empty, and every getProperty call then
		// uses its default.
		try (FileInputStream fileInput = new FileInputStream(propertyFile)) {
			// Properties aus der Datei laden
			properties.load(fileInput);
		} catch (FileNotFoundException e) {
			// Default Properties werden verwendet
		} catch (IOException e) {
			// Default Properties werden verwendet
		}
	}

	private static void saveProperties() {
		// Opening the stream empties the file at once; keys read at startup that are not set here,
		// such as the query file paths, stay in properties and are written again.
		try (FileOutputStream fileOutput = new FileOutputStream(propertyFile)) {
			properties.setProperty(DB_URL_PROPERTY, dbURLTextField.getText());
			properties.setProperty(DB_USER_PROPERTY, dbUserTextField.getText());
			properties.setProperty(DB_PASSWORD_PROPERTY, new String(dbPasswordTextField.getPassword()));
			// store writes the comment line and a timestamp comment before the key-value pairs.
			properties.store(fileOutput, "Last update");
		} catch (IOException e) {
			// Keine Properties werden abgelegt
		}
	}
	
	/**
	 * Passes the connection values as they currently stand in the fields and the currently
	 * selected race, which is null when the combo box is empty.
	 */
	private static void createChildFrame(String title, String query, int refreshTime) {
		// Fenster für Überwachung erzeugen
		new MonitorFrame(title, 
				dbURLTextField.getText(), 
				dbUserTextField.getText(), 
				new String(dbPasswordTextField.getPassword()), 
				query, 
				refreshTime, 
				(ComboItem) erComboBox.getSelectedItem());
	}

}
