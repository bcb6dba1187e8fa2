/*
 * Holds six text values for an upload (file, content, display name, department, phone and email),
 * each with a getter and setter, plus a toString that lists all six.
 */
package app.briralin.ui;

public class BriraLinUploadParam {
	public String file;
	public String content;
	public String displayName;
	public String department;
	public String phone;
	public String email;
	
	public String getContent() {
		return content;
	}
	public String getDepartment() {
		return department;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	public String getEmail() {
		return email;
	}
	public String getFile() {
		return file;
	}
	
	
	public String getPhone() {
		return phone;
	}
	
	@Override
	public String toString() {
		// Values are joined as they are, so an unset field appears as the text null, e.g.
		// "file=null".
		return "BriraLinUploadParam [file=" + file + ", content=" + content
				+ ", displayName=" + displayName + ", department=" + department
				+ ", phone=" + phone + ", email=" + email + "]";
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setDepartment(String department) {
		this.department = department;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
