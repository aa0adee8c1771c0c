// Stand-in for the dynamicode card-reader SDK class com.dynamicode.p27.lib.jifu.CTransType (query or sale).
package com.dynamicode.p27.lib.jifu;

public enum CTransType {
	QUERY, TRADE
}
