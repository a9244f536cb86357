/*
 * Measures CommConnection throughput by sending 100 half-megabyte byte arrays, one call each, to a
 * remote send method on port 9999 of the host given as the first argument, printing each call's
 * time and the overall rate.
 */
package valdator.tools.comminterface;

public class TestCommSpeed
{
    public static void main(String[] args)
    {
        try
        {
            CommConnection cc = new CommConnection();
            cc.connect(args[0], 9999);
            
            // 512 KiB per call; 100 calls send 51200 KB in total.
            int size = 1024 * 1024 / 2;
            
            int c = 100;

            long timeAll = System.currentTimeMillis();
            
            for (int i = 0; i < c; i++)
            {
                long time = System.currentTimeMillis();
                
                byte buffer[] = new byte[size];
                
                Object oArr[] = new Object[3];
                oArr[0] = buffer;
                // Passed as Integer objects, so the server looks for a send method declared with
                // Integer parameters, not int.
                oArr[1] = new Integer(0);
                oArr[2] = new Integer(size);

                
                cc.rmiCall("valdator.tools.comminterface.CommSpeedTest", "send", oArr);
                
                long timeEnd = System.currentTimeMillis();
                System.err.println("Received: time: " + (timeEnd-time));
            }
            
            long timeEndAll = System.currentTimeMillis();

            double kBytes = ((double)c * size) / (double)1024;
            
            // Example: 51200 KB in 10000 ms gives 51200 / 10.0 = 5120 kb/sec; the total time also
            // includes allocating each buffer.
            double kSec = kBytes / ((timeEndAll - timeAll)/(double)1000);
            
            System.err.println("Speed: " + kSec + " kb/sec");
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }
}
