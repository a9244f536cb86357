/*
 * Template for one upgrade step: handle runs the subclass's upgrade, then sets "format" to the
 * step's target so Upgrader's loop picks the next handler.
 */
package valdator.filingassistant.v2.upgrader;

import valdator.api.common.beans.common.PropertyMap;

public abstract class BaseUpgradeHandler implements Upgrader.Handler {

	private final String targetFormat;

	protected BaseUpgradeHandler(String targetFormat) {
		this.targetFormat = targetFormat;
	}

	@Override
	public void handle(PropertyMap configuration) {
		upgrade(configuration);
		configuration.put("format", this.targetFormat);
	}

	protected abstract void upgrade(PropertyMap configuration);

}
