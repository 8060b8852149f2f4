-- Stand-in for the race database that OLA owns: only the tables and columns that OLAMonitor and queries.xml read.
CREATE TABLE version (
    versionNumber INT NOT NULL
);

-- The OLA version that the queries' olaminversion and olamaxversion are checked against.
INSERT INTO version (versionNumber) VALUES (1);

CREATE TABLE events (
    eventId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL
);

CREATE TABLE eventraces (
    eventRaceId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    eventId INT NOT NULL,
    name VARCHAR(100) NOT NULL,
    FOREIGN KEY (eventId) REFERENCES events (eventId)
);
