package unnamed;

public final class ParticleThemes
{
	/**
	 * Each theme pairs an action bar style, a display label and a control colour resource.
	 */
	public static enum ParticleTheme
	{
        NIGHT(ResourceIds.StyleIds.ParticleTheme_Actionbar_Night, "Night", ResourceIds.ColorRes.particle_black),
        BLACK(ResourceIds.StyleIds.ParticleTheme_Actionbar_Black, "Black", ResourceIds.ColorRes.particle_control_black),
        BLUE(ResourceIds.StyleIds.ParticleTheme_Actionbar_Blue, "Blue", ResourceIds.ColorRes.particle_control_blue),
        RED(ResourceIds.StyleIds.ParticleTheme_Actionbar_Red, "Red", ResourceIds.ColorRes.particle_control_red),
        ORANGE(ResourceIds.StyleIds.ParticleTheme_Actionbar_Orange, "Orange", ResourceIds.ColorRes.particle_control_orange),
        PINK(ResourceIds.StyleIds.ParticleTheme_Actionbar_Pink, "Pink", ResourceIds.ColorRes.particle_control_pink),
        WATERMELON(ResourceIds.StyleIds.ParticleTheme_Actionbar_Watermelon, "Water Melon", ResourceIds.ColorRes.particle_control_watermelon);

		public int styleRes;
		public String label;
		public int controlColorRes;

		private ParticleTheme(final int styleRes, final String label, final int controlColorRes)
		{
			this.styleRes = styleRes;
			this.label = label;
			this.controlColorRes = controlColorRes;
		}

		/**
		 * Matches labels ignoring case and returns null when none match. "water melon" finds
		 * WATERMELON, but "Watermelon" does not, because the label has a space.
		 */
		public static ParticleTheme fromLabel(final String label)
		{
			for (final ParticleTheme theme: values())
				if (theme.label.equalsIgnoreCase(label))
					return theme;

			return null;
		}
	}

	/**
	 * Offered list leaves out NIGHT; fromLabel still finds NIGHT because it searches values().
	 */
	public static ParticleTheme[] themes = new ParticleTheme[]
	{
			ParticleTheme.BLACK,
			ParticleTheme.BLUE,
			ParticleTheme.RED,
			ParticleTheme.ORANGE,
			ParticleTheme.PINK,
			ParticleTheme.WATERMELON,
	};
}
