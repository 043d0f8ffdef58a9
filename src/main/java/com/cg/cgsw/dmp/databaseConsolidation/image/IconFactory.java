/*
 * Loads Swing icons from the classpath through the class loader, building a new ImageIcon on every
 * call from a directory prefix plus a file name. One eagerly created instance serves all callers.
 */
package com.cg.cgsw.dmp.databaseConsolidation.image;

import com.cg.cgsw.dmp.databaseConsolidation.common.EPath;

import java.awt.Color;

import javax.swing.ImageIcon;

public class IconFactory {
	public final static Color DEFAULT_BACKGROUND_COLOR = new Color(226, 89, 93);
	public final static Color DEFAULT_FOREGROUND_COLOR = new Color(226, 170, 171);
	public final static Color DEFAULT_FONT_COLOR = new Color(0, 0, 0);

	private static final IconFactory INSTANCE = new IconFactory();

	public static IconFactory getInstance() {
		return INSTANCE;
	}

	private IconFactory() {
	}

	public ImageIcon getIcon() {
		return new ImageIcon(getClass().getClassLoader().getResource(EPath.PATH_IMAGE_LARGE.getPath() + "Icon.png"));
	}

	public ImageIcon getIconAsPng() {
		return new ImageIcon(getClass().getClassLoader()
				.getResource(EPath.PATH_IMAGE_LARGE.getPath() + "Icon_DMP-Assist_64.png"));
	}

	/**
	 * The caller supplies both parts, and they are joined with no separator, so path must end in
	 * one: path img/ and name a.png give img/a.png.
	 */
	public ImageIcon getImage(String name, String path) {
		return new ImageIcon(getClass().getClassLoader().getResource(path + name));
	}

	public ImageIcon getIconCGM() {
		return new ImageIcon(getClass().getClassLoader().getResource(EPath.PATH_IMAGE_LARGE.getPath() + "cgmLogo.png"));
	}

}
// vim: set shiftwidth=4 tabstop=4 noexpandtab:
