// Stand-in for the Easemob chat SDK message class com.easemob.chat.EMMessage (used only as a type).
package com.easemob.chat;

public class EMMessage {
}
