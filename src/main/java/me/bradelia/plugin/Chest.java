/*
 * Holds one furniture entry's settings in fields set once by the constructor, plus a command list
 * filled afterwards; Events finds entries by item material and custom model data and reads them.
 */
package me.bradelia.plugin;

import java.util.ArrayList;

import org.bukkit.Bukkit;

public class Chest {
	int data;
	int size;
	/**
	 * Volumes and pitches reach playSound as ints widened to float, so only whole numbers can be
	 * expressed.
	 */
	int openVolume;
	int openPitch;
	int closeVolume;
	int closePitch;
	int animationData;
	
	String id;
	/**
	 * Chooses what a right-click does in Events.UseBlock; "none" entries can be placed but never
	 * opened.
	 */
	String type;
	String name;
	String openSoundName;
	String closeSoundName;
	boolean isOnRightClickCommand;
	boolean animationOpen;
	/**
	 * Run on right-click by Events.commandExecutor; only lines starting with [console] or [player]
	 * are dispatched.
	 */
	ArrayList<String>commands = new ArrayList<String>();

	public Chest(String id, int data, int size, int openVolume, int openPitch, int closeVolume, int closePitch, int animationData, String type, String name, String openSoundName, String closeSoundName, boolean isOnRightClickCommand, boolean animationOpen) {
		this.id = id;
		this.data = data;
		this.size = size;
		this.openVolume = openVolume;
		this.openPitch = openPitch;
		this.closeVolume = closeVolume;
		this.closePitch = closePitch;
		this.animationData = animationData;
		this.type = type;
		this.name = name;
		this.openSoundName = openSoundName;
		this.closeSoundName = closeSoundName;
		this.isOnRightClickCommand = isOnRightClickCommand;
		this.animationOpen = animationOpen;
	}
	
	//write to console data(debug)
	void print() {
		Bukkit.getConsoleSender().sendMessage(this.id + " " + this.data + " " + this.size + " " + this.openVolume + " " + this.openPitch + " " + this.closeVolume + " " + this.closePitch + " " + this.animationData + " " + this.type + " " + this.name + " " + this.openSoundName + " "+ this.closeSoundName);
	}
	
	void addCommandLine(String line) {
		commands.add(line);
	}
}
