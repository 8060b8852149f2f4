/*
 * Pairs an integer race id with a text label; toString returns only the label, which MonitorFrame
 * appends to its window title.
 */
package talsavo.olamonitor;

public class ComboItem
{
    private int eventRaceId;
    private String label;
    
    public ComboItem(int eventRaceId, String label)
    {
        this.eventRaceId = eventRaceId;
        this.label = label;
    }
    
    public int getEventRaceId()
    {
        return this.eventRaceId;
    }
    
    @Override
    public String toString()
    {
        return label;
    }
}
