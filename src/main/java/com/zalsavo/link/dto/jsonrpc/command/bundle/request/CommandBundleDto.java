/*
 * Groups bundle commands into three lists by kind and rebuilds their combined order on request.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.request;

import com.zalsavo.link.dto.jsonrpc.command.bundle.OrderedCmdDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommandBundleDto {
	public final List<WriteAttributesCmdDto> writeAttributesCmds = new ArrayList<>();
	public final List<ReadAttributesCmdDto> readAttributesCmds = new ArrayList<>();
	public final List<ClusterSpecificCmdDto> clusterSpecificCmds = new ArrayList<>();
	
	public int getCmdCount() {
		return writeAttributesCmds.size() + 
			   readAttributesCmds.size() +
			   clusterSpecificCmds.size();
	}
	
	/**
	 * Merges the three lists into a new list sorted by order, e.g. read 0, cluster 1, write 2
	 * comes out as read, cluster, write. Collections.sort is stable, so equal orders keep the
	 * read, write, cluster insertion sequence.
	 */
	public List<OrderedCmdDto> getOrderedRequests() {
		List<OrderedCmdDto> result = new ArrayList<>();
		result.addAll(readAttributesCmds);
		result.addAll(writeAttributesCmds);
		result.addAll(clusterSpecificCmds);
		
		Collections.sort(result);
		return result;
	}
	 
}
