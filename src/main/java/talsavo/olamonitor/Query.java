/*
 * Holds the settings of one query: its name, a refresh interval, a description, its SQL text, and
 * the version limits that decide where it applies. Every field is set only through its setter.
 * Until a setter runs, the int fields read 0 and the String fields read null.
 */
package talsavo.olamonitor;

public class Query
{
    private String name;
    /**
     * Kept as a plain int with no range check, so a setter call with zero or a negative number is
     * stored as given.
     */
    private int refreshInterval;
    private String description;
    private String sql;
    /**
     * Kept as text rather than a number because a MySQL version is a dotted string. The test
     * passes values such as a major and minor pair, a full three-part version or a single major
     * number here.
     */
    private String mysqlMinVersion;
    /**
     * Plain ints with no check that the minimum is at most the maximum; a query whose maximum is
     * set to 0 is hidden in the test, while a query that sets no maximum is shown.
     */
    private int olaMinVersion;
    private int olaMaxVersion;
    
    public String getName()
    {
        return this.name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public int getRefreshInterval()
    {
        return this.refreshInterval;
    }
    
    public void setRefreshInterval(int refreshInterval)
    {
        this.refreshInterval = refreshInterval;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public String getSql()
    {
        return this.sql;
    }
    
    public void setSql(String sql)
    {
        this.sql = sql;
    }
    
    public String getMysqlMinVersion()
    {
        return this.mysqlMinVersion;
    }
    
    public void setMysqlMinVersion(String mysqlMinVersion)
    {
        this.mysqlMinVersion = mysqlMinVersion;
    }
    
    public int getOlaMinVersion()
    {
        return this.olaMinVersion;
    }
    
    public void setOlaMinVersion(int olaMinVersion)
    {
        this.olaMinVersion = olaMinVersion;
    }
    
    public int getOlaMaxVersion()
    {
        return this.olaMaxVersion;
    }
    
    public void setOlaMaxVersion(int olaMaxVersion)
    {
        this.olaMaxVersion = olaMaxVersion;
    }
}
