// Stand-in for the anfu card-reader SDK class com.anfu.anf01.lib.jifu.CTransType (query or sale).
package com.anfu.anf01.lib.jifu;

public enum CTransType {
	QUERY, TRADE
}
