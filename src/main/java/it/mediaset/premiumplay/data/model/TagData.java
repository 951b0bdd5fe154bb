package it.mediaset.premiumplay.data.model;

public class TagData extends GenericData
{

	private static final long serialVersionUID = 1L;

	private String tagId;
	private String tagName;
	/**
	 * The overridden orderId and categoryId accessors below use these fields rather than
	 * GenericData's implementation.
	 */
	private int orderId;
	private boolean isPrimaryTag;	
	private int categoryId;
	private int score;
	private int estimatedResults;
	/**
	 * Null until setDimension is called, so any switch on it must handle null first.
	 */
	private TAG_DIMENSION dimension;

	public enum TAG_DIMENSION
	{
		BIG, MEDIUM, SMALL;
	}

	public TagData( String contentType )
	{
		super( contentType );
	}

	public String getTagId()
	{
		return tagId;
	}

	public void setTagId( String string )
	{
		this.tagId = string;
	}

	public String getTagName()
	{
		return tagName;
	}

	public void setTagName( String tagName )
	{
		this.tagName = tagName;
	}

	/**
	 * Overrides GenericData, so a caller holding a GenericData reference to a tag gets this
	 * field's value.
	 */
	@Override
	public int getOrderId()
	{
		return orderId;
	}

	@Override
	public void setOrderId( int orderId )
	{
		this.orderId = orderId;
	}

	/**
	 * @return the isPrimaryTag
	 */
	public boolean isPrimaryTag()
	{
		return isPrimaryTag;
	}

	/**
	 * @param isPrimaryTag
	 *            the isPrimaryTag to set
	 */
	public void setPrimaryTag( boolean isPrimaryTag )
	{
		this.isPrimaryTag = isPrimaryTag;
	}

	/**
	 * @return the score
	 */
	public int getScore()
	{
		return score;
	}

	/**
	 * @param score
	 *            the score to set
	 */
	public void setScore( int score )
	{
		this.score = score;
	}

	/**
	 * @return the estimatedResults
	 */
	public int getEstimatedResults()
	{
		return estimatedResults;
	}

	/**
	 * @param estimatedResults
	 *            the estimatedResults to set
	 */
	public void setEstimatedResults( int estimatedResults )
	{
		this.estimatedResults = estimatedResults;
	}

	/**
	 * @return the dimension
	 */
	public TAG_DIMENSION getDimension()
	{
		return dimension;
	}

	/**
	 * @param dimension
	 *            the dimension to set
	 */
	public void setDimension( TAG_DIMENSION dimension )
	{
		this.dimension = dimension;
	}

	/**
	 * @return the categoryId
	 */
	@Override
	public int getCategoryId()
	{
		return categoryId;
	}

	/**
	 * @param categoryId
	 *            the categoryId to set
	 */
	@Override
	public void setCategoryId( int categoryId )
	{
		this.categoryId = categoryId;
	}

}
