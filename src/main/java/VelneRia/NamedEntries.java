package VelneRia;

import java.util.List;

/**
 * A mutable bean pairing a name with a list of NamedEntry; the list is stored and returned as
 * given.
 */
class NamedEntries
{
  private String name;
  private List<NamedEntry> entries;
  
  public List<NamedEntry> getEntries()
  {
    return entries;
  }
  
  public void setEntries(List<NamedEntry> entries) {
    this.entries = entries;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
}
