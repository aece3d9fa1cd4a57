/*
 * Graph data tagged with a GraphDataType constant, INVALID until set, plus a title.
 */
package com.lge.fitness.graph.data;

public class GraphData extends GraphDataBase{
	
    public int mDataType;
    public String mTitleName;
    
    public GraphData() {
        super();
        mDataType = GraphDataType.INVALID;
    }
    
}
