/*
 * Holds one loaded query file: its file name, a date text and the queries it contains, in the
 * order addQuery received them.
 */
package talsavo.olamonitor;

import java.util.ArrayList;
import java.util.List;

public class Queries
{
    private String filename;
    private String date;
    /**
     * Starts empty and only grows through addQuery; getQueries hands out this same list, so
     * changes made through it show here too.
     */
    private List<Query> queries = new ArrayList<>();
    
    public String getFilename()
    {
        return this.filename;
    }
    
    public void setFilename(String filename)
    {
        this.filename = filename;
    }
    
    public String getDate()
    {
        return this.date;
    }
    
    public void setDate(String date)
    {
        this.date = date;
    }
    
    public List<Query> getQueries()
    {
        return this.queries;
    }
    
    public void addQuery(Query query)
    {
        this.queries.add(query);
    }
}
