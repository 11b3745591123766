/*
 * Estimates recent CPU busy percentage from the aggregate first line of /proc/stat. Each readUsage
 * call compares the cumulative tick counters with those kept from the previous read and writes the
 * busy share into a four-slot ring. getUsage takes a fresh reading and then returns the mean of
 * the four slots.
 */
package com.ti.voip.media;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class CPULoad
{
    /**
     * Cumulative non-idle and idle tick counts from the last read, used as the baseline for the
     * next delta.
     */
    long total = 0;
    long idle = 0;
    float[] usages = new float[4];
    int usage_idx = 0;
    float usage = 0;

    public CPULoad()
    {
        for(int i=0;i<4; i++)
        {
           usages[i] = 0;
        }
        readUsage();
    }

    private void readUsage()
    {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);

            String load = reader.readLine();
            reader.close();

            // first line is "cpu  user nice system idle iowait irq softirq ..."
            String[] toks = load.split(" ");

            // Because "cpu" is followed by two spaces, toks[1] is empty, so indices 2 to 8 are
            // user through softirq; this sums every field read except idle, iowait included.
            long _total = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) +
                    Long.parseLong(toks[4]) + Long.parseLong(toks[6]) +
                    Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            long _idle = Long.parseLong(toks[5]);

            if(usage_idx == 4)		
                usage_idx = 0;
            // Skipped when no ticks elapsed, which avoids a zero divisor and leaves the index
            // unchanged; for example, 30 new busy and 70 new idle ticks store 30.
            if((_total) - (total) + (_idle) - (idle) != 0)
                usages[usage_idx++] = 100f * ((_total) -  (total)) / ((_total) - (total) + (_idle) - (idle));

            total = _total;
            idle = _idle;
                        
        } catch (IOException ex) {
            ex.printStackTrace();
        } 
    }

    public float getUsage()
    {
        readUsage();
        // Slots not yet written still hold 0 and count toward the mean.
        return (usages[0]+usages[1]+usages[2]+usages[3])/4;
    }

}
