package valdator.tools.network;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.util.SubnetUtils;

/**
 * Diese Klasse stellt einige Methoden zur Verfügung mit denen zum einen die vorhandenen Netzwerkkarten abgefragt werden
 * können und zum Anderen diese für die Kommunikation mit Samba eingestellt werden können bzw. ein virtuelles Interface
 * angelegt werden kann.
 * 
 */
public class UCSNetworkHelper {
  public Map<String, String> ipMap = new HashMap<String, String>();

  private void loadInfo(List<Map<String, String>> list, NetworkInterface netIf, String myIp) throws Exception {
    Map<String, String> entry = new HashMap<String, String>();

    if (!netIf.isLoopback() && !netIf.isPointToPoint()) {
      entry.put("displayName", netIf.getDisplayName());
      entry.put("name", netIf.getName());
      entry.put("isVirtual", "" + netIf.isVirtual());

      Enumeration<NetworkInterface> subInt = netIf.getSubInterfaces();
      for (NetworkInterface subNetIf: Collections.list(subInt)) {
        // Sub-interfaces are handled before this interface's own addresses. Any address they
        // record in ipMap is therefore skipped here, and this entry falls back to a later unseen
        // address or is left out. Sub-interfaces of loopback or point-to-point interfaces are
        // never visited.
        loadInfo(list, subNetIf, myIp);
      }
      String foundIp = null;
      List<InterfaceAddress> addresses = netIf.getInterfaceAddresses();
      for (InterfaceAddress address: addresses) {
        byte[] ipAddress = address.getAddress().getAddress();
        // Nur IPv4-Adressen berücksichtigen
        if (ipAddress.length != 4) {
          continue;
        }
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < ipAddress.length; i++) {
          if (i > 0) {
            str.append('.');
          }
          // Java bytes are signed, so the mask turns e.g. -64 into 192 and each part stays within
          // 0 to 255.
          str.append(ipAddress[i] & 0xFF);
        }
        String ip = str.toString();
        // ipMap lives as long as the instance, so an address recorded by an earlier call is
        // skipped in every later call. An interface whose IPv4 addresses were all seen before is
        // then dropped from the list, which also applies to the second listing in setupInterfaces.
        if (ipMap.containsKey(ip)) {
          continue;
        }
        ipMap.put(ip, "");
        entry.put("ip", ip);
        foundIp = ip;
        if ((myIp != null) && ip.equals(myIp)) {
          entry.put("valdatorIp", "true");
        } else {
          entry.put("valdatorIp", "false");
        }
        // Only the first unseen IPv4 address of an interface is kept, so each entry carries
        // exactly one ip and one valdatorIp flag.
        break;
      }
      // Interfaces without an unseen IPv4 address are never added, so every entry in the list has
      // ip and valdatorIp set.
      if (foundIp != null) {
        list.add(entry);
      }
    }
  }

  /**
   * Liste aller vorhandenen Netzwerkkarten bzw. deren Netzwerkinterfaces unterhalb der Netzwerkkarten ermitteln.
   * Dabei werden sukzessive die Informationen in eine Liste eingetragen, die von rekursiven Methoden gefüllt werden.
   * 
   * @param myIp IP-Adresse unter der valdator core ansprechbar ist
   * @return Liste an Netzwerkkarten/Netzwerkinterfaces
   */
  public List<Map<String, String>> getNetworkInterfaces(String myIp) {
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    try {
      Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();

      for (NetworkInterface netIf: Collections.list(nets)) {
        loadInfo(list, netIf, myIp);
      }
    } catch (Exception e) {
      // Any failure is printed, and the entries collected up to that point are returned instead of
      // an empty list.
      e.printStackTrace();
    }
    return list;
  }

  // Gibt die vorhandenen Netzwerkkarten als XML auf der Konsole aus
  public void printAdaptersAsXml() {
    String roihostIp = getRoiHostIp();
    List<Map<String, String>> list = getNetworkInterfaces(roihostIp);
    // Nun ist eine Liste mit den vorhandenen Netzwerkkarten erzeugt wurden.
    // Nun wird diese versucht als XML zu erzeugen
    StringBuffer xml = new StringBuffer();
    // XML-Tag einleiten
    xml.append("<Interfaces>\n");
    for (Map<String, String> entry: list) {
      xml.append("  <Interface>\n");
      xml.append("    <DisplayName>" + entry.get("displayName") + "</DisplayName>\n");
      xml.append("    <Ip>" + entry.get("ip") + "</Ip>\n");
      xml.append("    <Name>" + entry.get("name") + "</Name>\n");
      xml.append("    <IsVirtual>" + entry.get("isVirtual") + "</IsVirtual>\n");
      xml.append("  </Interface>\n");
    }
    xml.append("</Interfaces>\n");
    // Ausgeben ...
    System.out.println(xml.toString());
  }

  /**
   * Ausgabe einer Antwort im JSON-Format; z.B. bei Fehlern
   * 
   * @param errorCode Fehlercode, den die Oberfläche interpretieren soll
   * @param msg Ausgabetext
   */
  public void printAnswerAsJson(String errorCode, String msg) {
    StringBuffer xml = new StringBuffer();
    // Öffnende Klammer setzen
    xml.append("{\n");
    // errorCode is written without quotes and must therefore be a JSON number, such as the codes 0
    // to 7 used in this class.
    xml.append("  \"errorCode\": " + errorCode + ",\n");
    xml.append("  \"message\": \"" + msg + "\"\n");
    xml.append("}");
    // Ausgeben ...
    System.out.println(xml.toString());
  }

  // Gibt die vorhandenen Netzwerkkarten als Json auf der Konsole aus
  public void printAdaptersAsJson() {
    String roihostIp = getRoiHostIp();
    List<Map<String, String>> list = getNetworkInterfaces(roihostIp);
    // Nun ist eine Liste mit den vorhandenen Netzwerkkarten erzeugt wurden.
    // Nun wird diese versucht als Json zu erzeugen
    StringBuffer xml = new StringBuffer();
    String colon = "";
    // Öffnende Klammer setzen
    xml.append("[\n");
    // The list is walked twice, first for the roihost interface and then for all others, so that
    // one appears first. colon is empty before the first object and "," before each later one, so
    // entries [eth1, eth0 (roihost)] come out as eth0 then ,eth1.
    for (int i = 0; i < 2; i++) {
      for (Map<String, String> entry: list) {
        String ac = "";
        boolean isAc = false;
        if (entry.containsKey("valdatorIp") && entry.get("valdatorIp").equals("true")) {
          ac = " - valdator core";
          isAc = true;
        }
        // Der erste Durchgang dient dazu, erst die Interfaces auszugeben, die mit valdator core belegt sind. Der
        // zweite Durchgang gibt die restlichen Interfaces aus
        if (((i == 0) && isAc) || ((i == 1) && !isAc)) {
          xml.append("  " + colon + "{\n");
          // Anzeige im Label der Select-Box: Display-Name und IP-Adresse
          xml.append("    \"label\": \"" + entry.get("displayName") + " (" + entry.get("ip") + ")" + ac + "\",\n");
          // Zu übergebendes Value: Name bzw. internes Kurzzeichen
          xml.append("    \"id\": \"" + entry.get("name") + "\",\n");
          // Ip-Wert
          xml.append("    \"ip\": \"" + entry.get("ip") + "\",\n");
          // Wert, ob valdator core an diesem Interface hängt
          xml.append("    \"valdatorIp\": " + entry.get("valdatorIp") + ",\n");
          // Wert, ob der Adapter virtuell ist, oder nicht
          xml.append("    \"isVirtual\": " + entry.get("isVirtual") + "\n");
          xml.append("  }\n");
          colon = ",";
        }
      }
    }
    // Schließende Klammer setzen
    xml.append("]");
    // Ausgeben ...
    System.out.println(xml.toString());
  }

  /**
   * Legt die angegebenen Netwerkschnittstellen fest. Es wird sowohl samba auf diese Netzwerkinterfaces konfiguriert als
   * auch der valdator core Dienst.
   * 
   * @param adapt Name der Netzwerkkarte. Wenn asVirtual verwendet wird, dann muss adapt die physikalische Schnittstelle
   *          sein.
   * @param ip IP-Adresse des neuen Netzwerkinterfaces
   * @param subnetmask Subnetmaske des Netzwerkinterfaces
   * @param asVirtual Gibt an, ob das Netzwerkinterface als virtuelles Interface angelegt oder nur gesetzt werden soll.
   * @param useJson Wenn true erfolgt die Ausgabe auf der Console als JSON-String statt als Text.
   */
  public void setupInterfaces(String adapt, String ip, String subnetmask, boolean asVirtual, boolean useJson) {
    try {
      if (!useJson) {
        System.out.println("UCS Network helper");
        System.out.println("(c) Sample Corp, 2012\n");
        System.out.println("Setting up interface " + adapt + " with ip: " + ip + " ("
            + (asVirtual ? "virtual" : "physical") + ")");
      }
      // Name des Netzwerkinterfaces, das gebunden werden soll ...
      String wantedInterface = adapt;
      // Netzwerkinterface bei dem der Doppelpunkt bei virtuellen Interfaces durch Underline ersetzt ist, damit er keine
      // Probleme mit UCR-Variablen macht.
      String wantedInterface2 = adapt;
      if (asVirtual) {
        // For adapt "eth0" this gives "eth0:0" for matching interface names and "eth0_0" for the
        // UCR keys below.
        wantedInterface += ":0";
        wantedInterface2 += "_0";
        // Wenn ein virtuelles Interface angelegte wird, so darf das Quellinterface kein virtuelles Interface sein.
        if (adapt.indexOf(":") != -1) {
          if (useJson) {
            printAnswerAsJson("7", "You can't use a virtual interface for creating a virtual interface");
          } else {
            System.out.println("Error: You can't use a virtual interface for creating a virtual interface");
          }
          System.exit(1);
        }
      }
      // IP-Adresse für roihost ermitteln
      String roihostIp = getRoiHostIp();
      // Prüfen ob Netzwerkinterface vorhanden bzw. aktiv ist...
      List<Map<String, String>> list = getNetworkInterfaces(roihostIp);
      String ifSamba = "";
      String space = "";
      // Hilfsvariable, ob das angegebene Interface eine Netzwerkkarte ist. Damit kann geprüft werden, ob ein gewünschtes
      // Netzwerkinterface auch tatsächlich an einer Netzwerkkarte gebunden ist.
      boolean adapterPresent = false;
      for (Map<String, String> entry: list) {
        // Presence is checked against adapt, not wantedInterface, so in virtual mode the physical
        // source interface must exist.
        if (entry.get("name").equalsIgnoreCase(adapt)) {
          adapterPresent = true;
          // Wenn bisher keine IP-Adresse vorhanden ist und die zu setzende Interface keine virtuelle Schnittstelle ist,
          // so nehmen wir an, dass die IP des vorhandenen Interfaces verwendet werden soll
          // Dabei ist allerdings zu beachten, dass mehrere physikalische Interfaces mit der selben IP u.U. auch mehrfach
          // auftreten können. Daher sollte hier nur das erste Vorkommen gewählt werden.
          if ((ip == null) && !asVirtual) {
            ip = entry.get("ip");
          }
        }
        // Hier werden alle Interfaces ermittelt, die nicht auf das zu sperrende Interface binden.
        if (!entry.get("name").equalsIgnoreCase(wantedInterface)) {
          ifSamba = ifSamba + space + entry.get("name");
          space = " ";
        }
      }
      // An empty separator means no interface other than the wanted one was found.
      if (space.length() == 0) {
        if (useJson) {
          printAnswerAsJson("1", "No network interface left for Samba");
        } else {
          System.out.println("Error: No network interface left for Samba");
        }
        System.exit(1);
      } else {
        // Teste IP-Adresse ...
        String checkIp = null;
        // Any exception leaves checkIp null, which leads to the invalid-address error below.
        try {
          SubnetUtils su = new SubnetUtils(ip, subnetmask);
          checkIp = su.getInfo().getAddress();
        } catch (Exception e) {
          // Tue einfach nichts ...
        }
        // Wenn die angegebene IP-Adresse nicht zur subnetmask passt, so ist ggf. eine ungültige IP-Adresse angegeben.
        // Dieser Fehler wird vor allem dann gefunden, wenn eine Broadcast- oder Netzwerkadresse angegeben wurde.
        if ((checkIp != null) && checkIp.equalsIgnoreCase(ip)) {
          if (!adapterPresent) {
            if (useJson) {
              printAnswerAsJson("3", "Given network interface not found or active");
            } else {
              System.out.println("Error: adapter not found or not active: " + adapt);
            }
            System.exit(1);
          } else {
            String broadCast = null, network = null;
            try {
              SubnetUtils su = new SubnetUtils(ip, subnetmask);
              broadCast = su.getInfo().getBroadcastAddress();
              network = su.getInfo().getNetworkAddress();
            } catch (Exception e) {
              if (useJson) {
                printAnswerAsJson("4", "Error creating network interface");
              } else {
                System.out.println("Error creating addresses with ip=" + ip + ", and netmask=" + subnetmask);
              }
              System.exit(1);
            }
            if (!useJson) {
              System.out.println("roihost: " + roihostIp);
            }
            if (!useJson) {
              System.out.println("Stopping valdator core");
            }
            call("/etc/init.d/agorumcore stop");
            try {
              // Variable für die Befehlszeile
              String cmd = null;
              // Wenn als virtuelle Netzwerkkarte eingebunden werden soll ...
              if (asVirtual) {
                ip.substring(0, ip.lastIndexOf("."));
                if (!useJson) {
                  System.out.println("Creating interface: address=" + ip + ", interface=" + wantedInterface + ", netmask="
                    + subnetmask + ", network=" + network + ", broadcast=" + broadCast);
                }
                // The finally block runs the enable script even when the ucr call throws. It passes
                // --no-restart.
                try {
                  cmd = "/usr/share/univention-updater/disable-apache2-umc";
                  call(cmd);
                  cmd =
                    "ucr set interfaces/" + wantedInterface2 + "/broadcast=\"" + broadCast + "\" " + "interfaces/"
                        + wantedInterface2 + "/netmask=\"" + subnetmask + "\" " + "interfaces/" + wantedInterface2
                        + "/network=\"" + network + "\" " + "interfaces/" + wantedInterface2 + "/hosts=\"\" "
                        + "interfaces/" + wantedInterface2 + "/address=\"" + ip + "\"";
                  call(cmd);
                } finally {
                  cmd = "/usr/share/univention-updater/enable-apache2-umc --no-restart";
                  call(cmd);
                }
              }
              // Samba auf diese Netzwerkinterface binden...
              if (!useJson) {
                System.out.println("Setting up Samba interfaces: " + ifSamba);
              }
              cmd = "ucr set samba/interfaces=\"" + ifSamba + "\" " + "samba/interfaces/bindonly=\"yes\"";
              call(cmd);
              if (!useJson) {
                System.out.println("Restarting Samba");
              }
              // The samba4 init script is preferred over samba. If neither exists, the shell runs no
              // branch and exits with 0, so call does not throw.
              call("if [ -f /etc/init.d/samba4 ]; then " + "/etc/init.d/samba4 restart; else if [ -f /etc/init.d/samba ]; then "
                  + "/etc/init.d/samba restart; fi fi");
              if (!useJson) {
                System.out.println("Setting up roihost");
              }
              // The old static entry is removed first so that only the new address maps to roihost.
              if (roihostIp != null && roihostIp.length() > 0) {
                call("ucr unset hosts/static/" + roihostIp);
              }
              call("ucr set hosts/static/" + ip + "=\"roihost\"");
              if (!useJson) {
                System.out.println("Starting valdator core");
              }
              // Datei für die Parameteränderung der Bind-Adresse schreiben
              FileOutputStream fos =
                new FileOutputStream(
                  "/opt/valdator/agorumcore/jboss/server/default/deploy/roi.ear/autoupdate/parseXMLs/001_CreateSmbBindAddress.xml");
              String xml = createBindXML();
              byte[] xmlArr = xml.getBytes();
              fos.write(xmlArr);
              fos.flush();
              fos.close();
            } finally {
              // Returns after three seconds whether or not the start has finished, and its exit code
              // is not checked.
              callAsync("/etc/init.d/agorumcore start");
            }
            if (!useJson) {
              System.out.println("");
            }
            list = getNetworkInterfaces(roihostIp);
            String usedIp = ip;
            if (usedIp == null) {
              for (Map<String, String> entry: list) {
                if (entry.get("name").equalsIgnoreCase(wantedInterface)) {
                  usedIp = entry.get("ip");
                  break;
                }
              }
            }
            if (!useJson) {
              System.out.println("Setup complete!");
              System.out.println("valdator core DMS-Drive is now listening on " + wantedInterface + " (" + usedIp + ")");
            } else {
              printAnswerAsJson("0", "Network setup complete");
            }
          }
        } else {
          if (useJson) {
            printAnswerAsJson("2", "Given IP address is not valid");
          } else {
            System.out.println("Error: ip address: " + ip + " is not valid!");
          }
          System.exit(1);
        }
      }
    } catch (Exception e) {
      if (useJson) {
        printAnswerAsJson("5", "Unknown error: " + e.getMessage());
      } else {
        e.printStackTrace();
      }
    }
  }

  /**
   * The bind address is stored as the host name roihost rather than an IP address, so it follows
   * the hosts/static entry set in setupInterfaces.
   */
  private String createBindXML() {
    String xml = "";
    xml += "<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>\n";
    xml += "<ObjectList>\n";
    xml += "<MetaDbPropertyBundleObject>\n";
    xml +=
      "  <Delete>/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/BindAddress</Delete>\n";
    xml +=
      "  <ParentFolderOfDeleteObject>/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control</ParentFolderOfDeleteObject>\n";
    xml += "  <DeleteIfExist/>\n";
    xml += "  <DeleteAllReferencesFromThisObject/>\n";
    xml += "</MetaDbPropertyBundleObject>\n";
    xml += "<MetaDbPropertyEntryObject>\n";
    xml += "  <Name>BindAddress</Name>\n";
    xml += "  <EntryDataType>1</EntryDataType>\n";
    xml += "  <StringValue><![CDATA[roihost]]></StringValue>\n";
    xml +=
      "  <AddToFolder>/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control</AddToFolder>\n";
    xml += "  <NoErrorIfExist/>\n";
    xml += "</MetaDbPropertyEntryObject>\n";
    xml += "</ObjectList>\n";
    return xml;
  }

  /**
   * Wird der valdator core-Dienst neu gestartet, so benötigt er etwas Zeit bis er wieder angesprungen ist. Bis dahin darf
   * aber nicht mit der Scriptausführung gewartet werden. Hier wird ein asynchroner Aufruf verwendet, der nicht auf das
   * Ende des Skripts wartet, sondern nach 3 Sekunden zurückkehrt.
   * 
   * @param cmd Befehl, der ausgeführt werden soll
   */
  private void callAsync(String cmd) throws Exception {
    Process pr = null;

    // UNIX
    pr = Runtime.getRuntime().exec(new String[] {
        "sh", "-c", cmd});

    // callAsync never checks the command's exit code or reads its output.
    pr.getInputStream();
    // Warten wir 3 Sekunden
    Thread.currentThread().sleep(3000);
  }

  /**
   * Führt einen Befehl aus
   * 
   * @param cmd Befehl, der ausgeführt werden soll
   * @return Ausgabe des Befehls
   */
  private String call(final String cmd) throws Exception {
    StringBuffer result = new StringBuffer();

    Process pr = null;

    // UNIX
    pr = Runtime.getRuntime().exec(new String[] {
        "sh", "-c", cmd});

    InputStream is = pr.getInputStream();
    try {
      pr.waitFor();
      int exitValue = pr.exitValue();
      // A non-zero exit status raises an exception that names the command. Every caller's failure
      // path depends on this.
      if (exitValue != 0) {
        throw new Exception("Error in command: " + cmd);
      }
      BufferedReader br = new BufferedReader(new InputStreamReader(is));

      String line = null;
      while ((line = br.readLine()) != null) {
        result.append(line + "\n");
      }
    } finally {
      is.close();
    }
    return result.toString();
  }

  private String getRoiHostIp() {
    String ip = null;
    try {
      // If grep finds no line it exits with 1. call then throws, the trace is printed and null is
      // returned.
      String line = call("ucr search hosts/static | grep roihost");
      if (line.indexOf("hosts/static/") == 0) {
        ip = line.substring(13, line.indexOf(":"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ip;
  }

  public static void usage() {
    System.out.println("UCS Network helper");
    System.out.println("(c) Sample Corp, 2012\n");
    System.out.println("Usage: UCSNetworkHelper (list|set|listjson|setjson) [interface=eth0] [asvirtual=true/false] [ip] [subnetmask=255.255.255.0]");
  }

  public static void main(String[] args) {
    try {
      if (args.length > 0) {
        String command = args[0];
        UCSNetworkHelper h = new UCSNetworkHelper();
        // Ausgabe der vorhandenen Netzwerkinterfaces als XML
        if (command.equalsIgnoreCase("list")) {
          // Netzwerkinterfaces ausgeben
          h.printAdaptersAsXml();
        }
        // Ausgabe der vorhandenen Netzwerkinterfaces als Json, das per Json
        // dann ausgelesen werden kann
        else if (command.equalsIgnoreCase("listjson")) {
          // Netzwerkinterfaces ausgeben
          h.printAdaptersAsJson();
        }
        // Setzen des Netzwerkinterfaces, wahlweise mit Ausgabe als Json
        else if (command.equalsIgnoreCase("set") || command.equalsIgnoreCase("setjson")) {
          boolean useJson = false;
          if (command.equalsIgnoreCase("setjson")) {
            useJson = true;
          }
          // Weitere Argumente lesen
          if (args.length > 2) {
            // Netzwerkinterface als zweites Argument
            String adapt = args[1];
            // Virtuell ja/nein als drittes Argument
            boolean asVirtual = new Boolean(args[2]);
            String ip = null;
            String subnetmask = "255.255.255.0";
            // In physical mode the fourth and fifth arguments are ignored. ip stays null and is
            // taken from the adapter, and the default mask is used.
            if (asVirtual) {
              // IP als viertes Argument
              if (args.length > 3) {
                ip = args[3];
              } else {
                usage();
                System.out.println("IP is missing");
                System.exit(1);
              }
              // Subnetmask als fünftes Argument
              if (args.length > 4) {
                // Without a fifth argument the mask stays 255.255.255.0.
                subnetmask = args[4];
              }
            }
            h.setupInterfaces(adapt, ip, subnetmask, asVirtual, useJson);
          } else {
            usage();
            System.exit(1);
          }
        }
      } else {
        usage();
        System.exit(1);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
