/*
 * Holds a validation status plus three optional collections. The constructor sets only the status,
 * so the collections stay null until their setters run. The setters store the given references as
 * they are, and the getters hand back those same references.
 */
package VelneRia;

import java.util.Hashtable;
import java.util.List;

public class ValidationResult implements ResultView
{
	private ValidationStatus status;
	private List<Object> objects;
	private Hashtable<ObjectKind,List<Object>> typedObjects;
	private Hashtable<Object, Object> attributes;
	
	
	public ValidationResult(ValidationStatus status)
	{
		super();
		this.status = status;
	}
	
	
	/**
	 * A Partial request is ignored while the status is None, and a Complete request while it is
	 * None or Partial. Any other value always replaces the status. Example: Complete, then
	 * Partial, gives Partial, and a later Complete leaves it Partial.
	 */
	public void setStatus(ValidationStatus status)
	{
		if (status == ValidationStatus.Partial)
		{
			if (this.status == ValidationStatus.None)
				return;
			
		}
		else
		if (status == ValidationStatus.Complete)
		{
			if (this.status == ValidationStatus.None || this.status == ValidationStatus.Partial)
				return;
			
		}
		
		this.status = status;
	}
	
	
	public void setObjects(List<Object> objects)
	{
		this.objects = objects;
	}
	
	
	public void setTypedObjects(Hashtable<ObjectKind,List<Object>> typedObjects)
	{
		this.typedObjects = typedObjects;
	}
	
	
	public void setAttributes(Hashtable<Object,Object> attributes)
	{
		this.attributes = attributes;
	}
	
	
	@Override
	public ValidationStatus getStatus()
	{
		return this.status;
	}
	
	
	@Override
	public List<Object> getObjects()
	{
		return this.objects;
	}
	
	
	@Override
	public Hashtable<ObjectKind,List<Object>> getTypedObjects()
	{
		return this.typedObjects;
	}
	
	
	@Override
	public Hashtable<Object,Object> getAttributes()
	{
		return this.attributes;
	}
}
