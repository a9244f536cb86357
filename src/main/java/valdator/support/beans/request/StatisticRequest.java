/*
 * Request bean carrying options for a statistic query: a depth that defaults to 1, and five flags
 * that select extra content and all default to false. Plain getters and setters expose each
 * option, and the boolean getters use the get prefix rather than is.
 */
package valdator.support.beans.request;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "StatisticRequest")
public class StatisticRequest extends DefaultRequest {
    /**
     * The setter stores depth as given, so zero or negative values are accepted unchanged.
     */
    private int depth = 1;
    private boolean withConfigs = false;
    private boolean withChecks = false;
    private boolean withActions = false;
    private boolean withSubStatistics = false;
    private boolean withDetails = false;

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return this.depth;
    }

    public boolean getWithConfigs() {
        return this.withConfigs;
    }

    public void setWithConfigs(boolean withConfigs) {
        this.withConfigs = withConfigs;
    }

    public boolean getWithChecks() {
        return this.withChecks;
    }

    public void setWithChecks(boolean withChecks) {
        this.withChecks = withChecks;
    }

    public boolean getWithSubStatistics() {
        return this.withSubStatistics;
    }

    public void setWithSubStatistics(boolean withSubStatistics) {
        this.withSubStatistics = withSubStatistics;
    }

    public boolean getWithActions() {
        return withActions;
    }

    public void setWithActions(boolean withActions) {
        this.withActions = withActions;
    }

    public boolean getWithDetails() {
        return withDetails;
    }

    public void setWithDetails(boolean withDetails) {
        this.withDetails = withDetails;
    }

}
