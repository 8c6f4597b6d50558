/*
 * Base for bundled commands: it addresses a profile, endpoint and cluster and carries an order
 * number that sorts commands into sequence.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle;

public class OrderedCmdDto implements Comparable<OrderedCmdDto> {
	
	public final int endpoint;
	public final int profile;
	public final int cluster;
	public final int order;
	
	/**
	 * Parameters take profile first even though the fields list endpoint first; subclasses pass
	 * them in this order.
	 */
	public OrderedCmdDto(int profile, int endpoint, int cluster, int order) {
		super();
		this.endpoint = endpoint;
		this.profile = profile;
		this.cluster = cluster;
		this.order = order;
	}
	
	@Override
	public int compareTo(OrderedCmdDto other) {
		// Sorts ascending by order, e.g. order 1 comes before 3 because 1 - 3 is negative.
		return (this.order - other.order);
	}

}
