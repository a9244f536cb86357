/*
 * Collects CPU, load and memory figures from the Sigar native library and packs them into nested
 * PropertyMap and PropertyArray structures under fixed key names. The constructor obtains one
 * Sigar handle, and both query methods read through it. Each call queries Sigar afresh and builds
 * new maps, so no results are kept between calls.
 */
package valdator.support.common;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.Swap;
import org.hyperic.sigar.cmd.Shell;

public class OSInfo {

  /**
   * Sigar handle taken from the Shell in the constructor and shared by getCPUInfo and
   * getMemoryInfo.
   */
  Sigar sigar;


  public OSInfo(){
    Shell shell = new Shell();
    sigar = shell.getSigar();
  }

  /**
   * Returns a map with three keys. "cpuInfo" holds one map per entry of Sigar's CPU description
   * list, "cpuState" holds one map of usage figures per entry of the percentage list, and "load"
   * holds the load-average values. A null list from Sigar yields an empty array rather than a
   * missing key. Sigar exceptions propagate to the caller.
   */
  public PropertyMap getCPUInfo() throws Exception {
    CpuInfo[] infos = sigar.getCpuInfoList();
    PropertyArray infoList = new PropertyArray();
    if (infos != null) {
      for (CpuInfo info : infos) {
        PropertyMap infoMap = new PropertyMap();
        infoMap.put("coresPerSocket", info.getCoresPerSocket());
        infoMap.put("mhz", info.getMhz());
        infoMap.put("model", info.getModel());
        infoMap.put("cores", info.getTotalCores());
        infoMap.put("totalSockets", info.getTotalSockets());
        infoMap.put("vendor", info.getVendor());
        infoMap.put("cacheSize", info.getCacheSize());
        infoList.add(infoMap);
      }
    }

    CpuPerc[] cpus = sigar.getCpuPercList();
    PropertyArray cpuList = new PropertyArray();
    if (cpus != null) {
      for (CpuPerc cpu : cpus) {
        PropertyMap cpuMap = new PropertyMap();
        cpuMap.put("combined", cpu.getCombined());
        cpuMap.put("idle", cpu.getIdle());
        cpuMap.put("irq", cpu.getIrq());
        cpuMap.put("nice", cpu.getNice());
        cpuMap.put("softIrq", cpu.getSoftIrq());
        cpuMap.put("stolen", cpu.getStolen());
        cpuMap.put("sys", cpu.getSys());
        cpuMap.put("user", cpu.getUser());
        cpuMap.put("wait", cpu.getWait());
        cpuList.add(cpuMap);
      }
    }


    PropertyMap cpuInfo = new PropertyMap();
    cpuInfo.put("cpuInfo", infoList);
    cpuInfo.put("cpuState", cpuList);
    // CPU load Info
    double[] loadAvg = sigar.getLoadAverage();
    PropertyArray loadInfoList = new PropertyArray();
    // Values keep Sigar's order, one array element per value returned.
    for (double load : loadAvg) {
      loadInfoList.add(load);
    }
    cpuInfo.put("load", loadInfoList);
    return cpuInfo;
  }

  /**
   * Reports physical memory and swap as two flat maps under "mem" and "swap". Both maps use key
   * names such as "free" and "total", so readers must pick the section first.
   */
  public PropertyMap getMemoryInfo() throws Exception {
    Mem mem = sigar.getMem(); // memory info
    PropertyMap memInfo = new PropertyMap();
    memInfo.put("actualFree", mem.getActualFree());
    memInfo.put("actualUsed", mem.getActualUsed());
    memInfo.put("free", mem.getFree());
    memInfo.put("freePercent", mem.getFreePercent());
    memInfo.put("ram", mem.getRam());
    memInfo.put("total", mem.getTotal());
    memInfo.put("used", mem.getUsed());
    memInfo.put("usedPercent", mem.getUsedPercent());

    PropertyMap swapInfo = new PropertyMap();
    Swap swap = sigar.getSwap(); // swap usage info
    swapInfo.put("free", swap.getFree());
    swapInfo.put("pageIn", swap.getPageIn());
    swapInfo.put("pageOut", swap.getPageOut());
    swapInfo.put("total", swap.getTotal());
    swapInfo.put("used", swap.getUsed());

    PropertyMap info = new PropertyMap();
    info.put("mem", memInfo);
    info.put("swap", swapInfo);
    return info;
  }
}
