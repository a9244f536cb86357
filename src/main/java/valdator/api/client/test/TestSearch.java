/*
 * Load-tests searching: main stores the server address and password from the arguments, records
 * the start time and starts four threads. Each thread logs in once, then loops forever issuing the
 * same read of id and name for the query 'willkommen'. It counts requests in a static counter
 * shared by all threads and prints slow calls with the overall request rate since start.
 */
package valdator.api.client.test;

import valdator.api.client.common.ApiClient;
import valdator.api.client.common.ApiClientSession;
import valdator.api.client.services.ObjectClient;
import valdator.api.common.beans.common.PropertyMap;

import java.util.ArrayList;
import java.util.List;

public class TestSearch extends Thread {
    /**
     * Start time set once in main before any thread starts; the base for the rate.
     */
    static long timeGlob;
    int num;
    static long counter = 0;
    /**
     * The server's address (e.g. http://localhost:8080) and the password of the user roi, given as
     * the program's arguments.
     */
    static String address;
    static String password;

    public TestSearch(int num) {
        this.num = num;
    }

    @Override
    public void run() {
        try {
            ApiClient api = new ApiClient(address, 30000L, 120000L);
            ApiClientSession apiSession = api.login("roi", password);
            while (true) {
                long time = System.currentTimeMillis();
                List<String> properties = new ArrayList<>();
                properties.add("id");
                properties.add("name");
                PropertyMap parameters = new PropertyMap();
                PropertyMap queryParams = new PropertyMap();
                queryParams.put("query", "willkommen");
                PropertyMap data = new ObjectClient(apiSession, "search").read(null, queryParams, parameters, properties);
                long time2 = System.currentTimeMillis() - time;
                counter++;
                // Only requests that took more than 10 ms are printed. Example: 200 requests 4000
                // ms after start give 200 / 4.0 = 50 Req/sec.
                if (time2 > 10) {
                    long diff = System.currentTimeMillis() - timeGlob;
                    double reqpersec = counter / (diff / 1000.0d);
                    System.out.println(String.valueOf(time2) + "ms: " + data + ", " + this.num + ", " + counter + ", " + reqpersec + " Req/sec");
                }
                apiSession.reconnect();
            }
        } catch (Exception e) {
            // Any failure in one thread ends the whole process with status 1.
            e.printStackTrace();
            System.exit(1);
            System.out.println("Finished");
        }
    }

    public static void main(String[] args) {
        address = args[0];
        password = args[1];
        timeGlob = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            TestSearch ts = new TestSearch(i);
            ts.start();
        }
    }
}
