/*
 * Holds a fixed palette of shared Color3f values and builds a Java 3D Material from any colour, so
 * shapes can be lit in one of these colours.
 */
package uk.ac.ed.java3d_handler;

import javax.media.j3d.Material;
import javax.vecmath.Color3f;

public class Java3DColours {
	
	/**
	 * Components are red, green and blue, each from 0 to 1.
	 */
	public static Color3f COLOUR_RED = new Color3f(0.9f,0.3f,0.3f);

	public static Color3f COLOUR_DARK_RED = new Color3f(0.25f,0.03f,0.03f);

	public static Color3f COLOUR_GREEN = new Color3f(0.3f,0.9f,0.3f);

	public static Color3f COLOUR_DARK_GREEN = new Color3f(0.03f,0.3f,0.03f);

	public static Color3f COLOUR_BLUE = new Color3f(0.3f,0.3f,0.9f);

	public static Color3f COLOUR_DARK_BLUE = new Color3f(0.03f,0.03f,0.3f);

	public static Color3f COLOUR_MAGENTA = new Color3f(0.9f,0.3f,0.9f);

	public static Color3f COLOUR_DARK_MAGENTA = new Color3f(0.3f,0.03f,0.3f);

	public static Color3f COLOUR_CYAN = new Color3f(0.3f,0.9f,0.9f);

	public static Color3f COLOUR_DARK_CYAN = new Color3f(0.03f,0.3f,0.3f);

	public static Color3f COLOUR_YELLOW = new Color3f(0.9f,0.9f,0.3f);

	public static Color3f COLOUR_DARK_YELLOW = new Color3f(0.3f,0.3f,0.03f);

	public static Color3f COLOUR_BLACK = new Color3f(0.03f,0.03f,0.03f);

	public static Color3f COLOUR_GREY = new Color3f(0.5f, 0.5f, 0.5f);

	public static Color3f COLOUR_DARK_GREY = new Color3f(0.3f,0.3f,0.3f);

	public static Color3f COLOUR_WHITE = new Color3f(0.9f,0.9f,0.9f);

	public static Color3f COLOUR_CREAM = new Color3f(1.0f,0.9f,0.8f);
	
	/**
	 * Uses the given colour as the ambient colour and 15% of it as the diffuse colour, with no
	 * emission and white specular highlights at shininess 128; for COLOUR_RED the diffuse colour
	 * becomes 0.135, 0.045, 0.045.
	 */
	public static Material generateMaterial(Color3f colour){
		return new Material(
				colour,
				new Color3f(0.0f, 0.0f, 0.0f),
				new Color3f(colour.x * 0.15f, colour.y * 0.15f, colour.z * 0.15f),
				new Color3f(1.0f, 1.0f, 1.0f),
				128.0f);
	}

}
