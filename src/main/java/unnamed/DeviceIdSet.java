/*
 * setIds stores the given set itself as the tags, so later changes to that set show through
 * getTags.
 */
package unnamed;

import java.util.Set;

/**
 * What a push binding sends: the device tags and an alias.
 */
public class DeviceIdSet {

	private Set<String> tags;
	private String alias;

	public void setIds(Set<String> ids) {
		this.tags = ids;
	}

	public Set<String> getTags() {
		return tags;
	}

	public String getAlias() {
		return alias;
	}
}
