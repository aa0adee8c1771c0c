// Stand-in for the itron card-reader SDK class com.itron.android.data.CommandType (audio-link modes).
package com.itron.android.data;

public enum CommandType {
	F2FTYPE, FSKTYPE
}
